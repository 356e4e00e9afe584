/*
 * A SecurityManager that polices only threads whose thread group is in the constructor's set. For
 * such threads it refuses sockets, deleting or writing files, running commands, exiting and
 * replacing the security manager. It also keeps their thread and group access inside their own
 * group, with a cap on active threads. Reads are charged per group by summing the lengths of
 * distinct file paths, and a read is refused once that sum passes MaxFileRead. The per-group
 * tallies are built once from the constructor set, so each restricted group must be in that set
 * before its threads run.
 */
package security

import java.security._

import io.Threads

import scala.collection.concurrent.TrieMap

class ThreadSecurityManager(_restricted: Set[ThreadGroup]) extends SecurityManager {
  import ThreadSecurityManager._

  /**
   * One byte counter per restricted group, fixed at construction. Looking up a group outside the
   * set would throw NoSuchElementException, so only calls made from restricted threads reach it.
   */
  private val dataLoaded: Map[ThreadGroup, MutLong] = _restricted.map(_ -> new MutLong(0L)).toMap
  /**
   * Paths already charged to each group, used as a concurrent set so that reading the same path
   * again adds nothing.
   */
  private val filesTouched: Map[ThreadGroup, TrieMap[String, Unit]] = _restricted.map(_ -> TrieMap.empty[String, Unit]).toMap

  /**
   * The first time a path is seen, its current length is added to the calling group's total; the
   * method then reports whether the total is above MaxFileRead. With 600000 bytes counted, a new
   * 500000-byte file makes 1100000 and returns true. Paths are compared as strings, so two
   * spellings of one file are charged twice.
   */
  private def checkDataNotExceeded(file: String): Boolean = {
    val g = Thread.currentThread().getThreadGroup
    val box = dataLoaded(g)
    if (!filesTouched(g).contains(file)) { // Don't double count same file twice
      filesTouched(g) += file -> ()
      box += new java.io.File(file).length() // 0 for a file that does not exist
    }
    box() > MaxFileRead
  }

  /**
   * This method determines if a given thread is restricted.  Restricted threads are those owned by a student process.
   * @return true if this thread should be restricted
   */
  private val restricted: Thread => Boolean = _restricted.compose(_.getThreadGroup)

  override def checkAccept(host: String, port: Int): Unit = {
    if (restricted(Thread.currentThread()))
      throw new SecurityException(s"Why are you trying to run a web server? (${ Thread.currentThread() })")
  }

  override def checkAccess(t: Thread): Unit = {
    // A restricted thread may touch only threads of its own group; any other caller may touch any
    // thread.
    if (restricted(Thread.currentThread()) && Thread.currentThread().getThreadGroup != t.getThreadGroup)
      throw new SecurityException(s"Students are not allowed to interact with threads outside of their allotted threads! (${ Thread.currentThread() })")
  }

  override def checkAccess(g: ThreadGroup): Unit = {
    if (restricted(Thread.currentThread())) {
      Thread.currentThread().getStackTrace
      // Passes only if the group is the caller's own and has fewer than PerPlayerCores active
      // threads. If the limit were 4 and 4 threads were active, creating another would fail with
      // the thread-limit message.
      if (!(Thread.currentThread().getThreadGroup == g && g.activeCount() < Threads.PerPlayerCores)) {
        if (Thread.currentThread().getThreadGroup == g)
          throw new SecurityException(s"Student must not have more than ${ Threads.PerPlayerCores } simultaneous threads (${ Thread.currentThread() })")
        else
          throw new SecurityException(s"Students are not allowed to interact with another person's thread group! (${ Thread.currentThread() })")
      }
    }
  }

  override def checkConnect(host: String, port: Int): Unit = {
    if (restricted(Thread.currentThread()))
      throw new SecurityException(s"Students are not allowed to make web connections! (${ Thread.currentThread() })")
  }

  override def checkConnect(host: String, port: Int, context: Object): Unit = {
    if (restricted(Thread.currentThread()))
      throw new SecurityException(s"Students are not allowed to make web connections! (${ Thread.currentThread() })")
  }

  override def checkDelete(file: String): Unit = {
    if (restricted(Thread.currentThread()))
      throw new SecurityException(s"Cannot delete files (${ Thread.currentThread() })")
  }

  override def checkExec(cmd: String): Unit = {
    if (restricted(Thread.currentThread()))
      throw new SecurityException(s"Use of command-line tools is prohibited (they may violate this security policy) (${ Thread.currentThread() })")
  }

  override def checkExit(status: Int): Unit = {
    if (restricted(Thread.currentThread()))
      throw new SecurityException(s"Students are not allowed to forcibly exit the program (${ Thread.currentThread() })")
  }

  override def checkListen(port: Int): Unit = {
    if (restricted(Thread.currentThread()))
      throw new SecurityException(s"Why are you listening to a port? (${ Thread.currentThread() })")
  }

  override def checkPermission(perm: Permission): Unit = {
    perm.getName match {
      // Only setSecurityManager is refused, and only to restricted threads; every other permission
      // returns without the default policy check.
      case "setSecurityManager" if restricted(Thread.currentThread()) => throw new SecurityException(s"Nice try ${ Thread.currentThread() } ;)")
      case _ =>
    }
  }

  override def checkRead(file: String): Unit = {
    if (restricted(Thread.currentThread()))
      // File.length inside checkDataNotExceeded calls checkRead again on this same thread. Holding
      // the thread's own monitor marks that nested call, which then returns at once instead of
      // recursing.
      if (!Thread.holdsLock(Thread.currentThread())) {
        Thread.currentThread().synchronized {
          if (checkDataNotExceeded(file))
            throw new SecurityException(s"Student has read more than $MaxFileRead bytes of data (${ Thread.currentThread() })")
        }
      }
  }

  override def checkWrite(file: String): Unit = {
    if (restricted(Thread.currentThread()))
      throw new SecurityException(s"No files can be written to (${ Thread.currentThread() })")
  }
}

object ThreadSecurityManager {
  /**
   * Per-group cap in bytes; a group is refused once its total exceeds this value, not when it
   * reaches it.
   */
  val MaxFileRead: Int = 1000000

  /**
   * A long counter whose updates and reads lock on itself, so concurrent threads of one group add
   * lengths without losing updates.
   */
  private class MutLong(var x: Long) {
    def +=(y: Long): Unit = {
      synchronized {
        x += y
      }
    }
    def apply(): Long = synchronized {
      x
    }
    def reset(): Unit = synchronized {
      x = 0
    }
    override def toString(): String = apply().toString
  }
}
