/*
 * A ThreadPoolExecutor whose setMaximumPoolSize always throws SecurityException, and whose core
 * size may only be set below the maximum given at construction.
 */
package security

import java.util.concurrent._

class SecureThreadPool(
    corePoolSize: Int,
    maximumPoolSize: Int,
    keepAliveTime: Long,
    unit: TimeUnit,
    workQueue: BlockingQueue[Runnable],
    threadFactory: ThreadFactory
) extends ThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory) {
  override def setCorePoolSize(corePoolSize: Int): Unit = {
    // Compares against the constructor's maximumPoolSize. With maximum 4, setting 3 succeeds and
    // setting 4 throws.
    if (corePoolSize < maximumPoolSize)
      super.setCorePoolSize(corePoolSize)
    else
      throw new SecurityException(s"Students cannot increase their core count (${ Thread.currentThread() })")
  }

  override def setMaximumPoolSize(maximumPoolSize: Int): Unit = {
    throw new SecurityException(s"Students cannot increase their core count (${ Thread.currentThread() })")
  }
}
