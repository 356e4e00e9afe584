/*
 * Limits each read of a wrapped reader to a timeout.
 */
package io

import java.io.Reader
import scala.concurrent.{Await, ExecutionContext, Future}
import scala.concurrent.duration.Duration

class TimeoutReader(wrapped: Reader, timeout: Duration) extends Reader {
  override def close(): Unit = wrapped.close()
  override def read(cbuf: Array[Char], off: Int, len: Int): Int = {
    given ExecutionContext = ExecutionContext.global
    val f = Future { wrapped.read(cbuf, off, len) }
    // On timeout this throws, but the background read may still fill cbuf later.
    Await.result(f, timeout)
  }
}
