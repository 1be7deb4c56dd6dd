/*
 * Holds one formatted log line with its target directory and file name.
 */
package h.k.m.filewriter

import java.io.File

class FileLogEntry( val dir: File, val fileName: String, val appendString: String) {


}
