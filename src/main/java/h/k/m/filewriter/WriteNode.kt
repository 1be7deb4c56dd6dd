/*
 * A singly linked node holding one log entry to write.
 */
package h.k.m.filewriter

class WriteNode( val item: FileLogEntry,  var next: WriteNode?) {

}
