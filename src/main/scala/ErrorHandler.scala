import java.lang.reflect.InvocationTargetException
import java.util.concurrent.TimeoutException

import game.InvalidMoveException
import io.StudentLoader

object ErrorHandler {
  /**
   * Any other Throwable, such as the MatchError of a gaps line that is not two characters, is
   * reported as itself: its class and its message.
   */
  def apply(err: Throwable) = err match {
    case timeOut: TimeoutException =>
      "They took longer than 5 seconds to return a move"
    // Errors that are a result of designed features
    case wrapped: InvocationTargetException => wrapped.getCause match {
      case security: SecurityException =>
        security.getMessage
      case cause =>
        shortened(cause)
    }
    case err: InvalidMoveException => err.getMessage
    case err: AssertionError => err.getMessage
    case other => other.toString
  }

  // Shorten error message so as to remove all references to our code
  private def shortened(err: Throwable): String = {
    val trimmed = trimStackTrace(err.getStackTrace)
    err.toString + trimmed.mkString("\n\t\t", "\n\t\t", "\n")
  }

  // Remove any StackTrace references to our code stemming from Student code
  private def trimStackTrace(trace: Array[StackTraceElement]) = {
    // The trace is reversed so the drop starts at the outermost frame. Frames beyond the outermost
    // StudentLoader.ClassName frame go, then order is restored. With no such frame, the trace ends
    // up empty.
    trace.foldLeft(List[StackTraceElement]())((xs, x) => x :: xs)
      .dropWhile(_.getClassName != StudentLoader.ClassName).reverse
  }
}
