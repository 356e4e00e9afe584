/*
 * Checks how Player turns a malformed, late or already failed answer from a submission into a
 * forfeit, and how ErrorHandler words each kind of failure. reported captures what GameOver.report
 * prints when ErrorHandler formats the reason, so the tests compare the exact text the user sees.
 * The last test loads the stub submission from target and makes its game crash on empty input to
 * check how the stack trace is trimmed.
 */
import java.io.{ByteArrayOutputStream, PipedReader, PipedWriter, StringReader, StringWriter}
import java.lang.reflect.InvocationTargetException

import game.*
import io.{Interactor, StudentLoader}
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test

import scala.concurrent.Future
import scala.util.Try

class PlayerTest {
  /** What a game's end prints through ErrorHandler, as Main reports it */
  private def reported(over: GameOver): String = {
    val out = new ByteArrayOutputStream
    // Console.withOut redirects Scala's Console output only while the body runs, so report's
    // printing lands in the buffer.
    Console.withOut(out)(over.report("blackUser", "whiteUser")(ErrorHandler.apply))
    out.toString("UTF-8")
  }

  @Test def aGapsLineThatIsNotTwoCharactersForfeitsWithWhatWasSent(): Unit = {
    // Future.never keeps the submission's game pending, so only the interactor's answer decides
    // the result.
    val player = Player(Black, "blackUser", Interactor(new StringReader("abc\n"), new StringWriter), Future.never)
    val Left(over) = player.askGaps(): @unchecked
    val text = reported(over)
    assertTrue(text.startsWith("Black (blackUser) has forfeited the game because:\n\t"), text)
    // The reason lists the characters that were sent; "abc" shows as List(a, b, c).
    assertTrue(text.contains("List(a, b, c)"), text)
  }

  @Test def aSilentPlayerForfeitsAfterFiveSeconds(): Unit = {
    // Nothing ever writes to the connected PipedWriter, so every read blocks and askMove runs into
    // its five-second limit. This test therefore takes at least five seconds.
    val silent = new PipedReader(new PipedWriter)
    val Left(over) = Player(White, "whiteUser", Interactor(silent, new StringWriter), Future.never).askMove(): @unchecked
    assertEquals("White (whiteUser) has forfeited the game because:\n\tThey took longer than 5 seconds to return a move\n", reported(over))
  }

  @Test def aFailureAlreadyRecordedForfeitsBeforeTheInteractorIsAsked(): Unit = {
    val failure = new InvocationTargetException(new SecurityException("No files can be written to"))
    // If askMove were reached, the test would fail. That shows the already failed future is
    // checked first.
    val unasked = new Interactor(new StringReader("e4\n"), new StringWriter) {
      override def askMove() = fail("the interactor was asked")
    }
    // The forfeit carries the very exception that failed the future.
    assertEquals(Left(Forfeit(White, failure)), Player(White, "whiteUser", unasked, Future.failed(failure)).askMove())
  }

  @Test def eachFailureIsReportedByItsReason(): Unit = {
    val board = GameState(File('a'), File('h')).board
    assertEquals("e9 is an invalid move for them to make at this time", ErrorHandler(InvalidMoveException("e9", board)))
    // Try(...).failed.get gets the assertion error that File's range check throws.
    assertEquals("assertion failed: File 'z' is not within the range [a-h] or [A-H]", ErrorHandler(Try(File('z')).failed.get))
    // An InvocationTargetException is reported by its cause's message.
    assertEquals("No files can be written to", ErrorHandler(new InvocationTargetException(new SecurityException("No files can be written to"))))
    // The stand-in's game fails on an empty reader: the trace keeps only the frames up to the submission's
    val crash = assertThrows(classOf[InvocationTargetException],
      () => StudentLoader("target/kotlinpawnrace_stub").playGame(White, new StringWriter, new StringReader("")))
    // The message and the stack frames are separated by a newline and two tabs.
    val trace = ErrorHandler(crash).split("\n\t\t").toList
    assertEquals("java.lang.NullPointerException", trace.head.takeWhile(_ != ':'))
    assertTrue(trace.last.startsWith(s"${StudentLoader.ClassName}.playGame("), trace.last)
    // Every frame between the exception line and the submission's playGame must belong to
    // RandomPlayer.
    assertTrue(trace.init.tail.forall(_.startsWith("game.RandomPlayer")), trace.toString)
  }
}
