/*
 * Abstract base for objects that write themselves into a Config.
 */
package com.prideto.rts.util;

import com.prideto.rts.util.io.Config;
import java.io.IOException;

public abstract class BinaryWritable {

	public abstract void write(Config config) throws IOException;

}
