/*
 * Links a client and a server through two crossed pipes: the client runs in a Future, and the
 * server runs on the caller's thread, receives that Future and returns its result.
 */
package io

import scala.concurrent.{ExecutionContext, Future}
import java.io._

package object io {
  def connect[A](client: (Writer, Reader) => Unit)(server: (Writer, Reader, Future[Unit]) => A)(implicit ec: ExecutionContext): A = {
    val reader1 = new PipedReader()
    val writer1 = new PipedWriter()
    val reader2 = new PipedReader()
    val writer2 = new PipedWriter()
    reader1.connect(writer1)
    reader2.connect(writer2)

    val clientFut = Future {
      client(writer1, reader2)
    }

    server(writer2, reader1, clientFut)
  }
}
