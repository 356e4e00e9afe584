/*
 * Creates each new thread inside the one thread group given at construction.
 */
package security

import java.util.concurrent._

class PrivilegedThreadFactory(group: ThreadGroup) extends ThreadFactory {
  override def newThread(r: Runnable): Thread = {
    new Thread(group, r)
  }
}
