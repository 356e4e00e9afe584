/*
 * An output stream that discards every byte, with a print stream over it.
 */
package io

import java.io.{OutputStream, PrintStream}

object Blackhole extends OutputStream {
  override def write(b: Int): Unit = ()

  val printStream = new PrintStream(Blackhole)
}
