/*
 * Copies each byte written to both streams, out1 first.
 */
package io

import java.io.OutputStream

class TeeStream(val out1: OutputStream, val out2: OutputStream) extends OutputStream {
  override def write(b: Int): Unit = {
    out1.write(b)
    out2.write(b)
  }
}
