import java.io.{ByteArrayOutputStream, StringReader, StringWriter}

import game.*
import io.Interactor
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test

import scala.concurrent.Future

class PlayerTest {
  /** What a game's end prints through ErrorHandler, as Main reports it */
  private def reported(over: GameOver): String = {
    val out = new ByteArrayOutputStream
    Console.withOut(out)(over.report("blackUser", "whiteUser")(ErrorHandler.apply))
    out.toString("UTF-8")
  }

  @Test def aGapsLineThatIsNotTwoCharactersForfeitsWithWhatWasSent(): Unit = {
    val player = Player(Black, "blackUser", Interactor(new StringReader("abc\n"), new StringWriter), Future.never)
    val Left(over) = player.askGaps(): @unchecked
    val text = reported(over)
    assertTrue(text.startsWith("Black (blackUser) has forfeited the game because:\n\t"), text)
    assertTrue(text.contains("List(a, b, c)"), text)
  }
}
