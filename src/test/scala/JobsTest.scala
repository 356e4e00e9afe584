/*
 * Runs Main as its own JVM process in a fresh temporary directory against the stub submission,
 * then checks its exit code, its stdout and the transcript files it writes. runMain starts the
 * process and reads stdout back from a file. scores and results pull the final score lines and the
 * per-game result lines out of that text, and assertScores checks the two users' tallies against
 * each other and against the round count.
 */
import java.nio.file.{Files, Path, Paths}
import java.util.concurrent.TimeUnit

import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test

/** Each job as a user starts it: Main in its own JVM, in a new working directory, with the stand-in submission. */
class JobsTest {
  private val stub = Paths.get("target/kotlinpawnrace_stub").toAbsolutePath.toString
  /**
   * JUnit 5 makes a new test instance for each test method by default, so each test gets its own
   * empty working directory.
   */
  private val workDir = Files.createTempDirectory("autorunner")
  /**
   * Groups are username, score, wins, draws and losses, as in "stub scored 2 (1 wins, 0 draws, and
   * 0 losses)".
   */
  private val ScoreLine = """(\S+) scored (\d+) \((\d+) wins, (\d+) draws, and (\d+) losses\)""".r
  /**
   * The leading .* is needed because Regex.matches must match the whole line, and the colour and
   * username come before the phrase.
   */
  private val ResultLine = """.*(wins the game!|has forfeited the game because:|the game is a stalemate!)""".r

  /** @return Main's exit code and what it printed to stdout */
  private def runMain(args: String*): (Int, String) = {
    val java = Paths.get(System.getProperty("java.home"), "bin", "java").toString
    // The child runs on the test's own classpath. The -Djava.security.manager=allow flag lets it
    // install a security manager while it runs, which newer JDKs otherwise refuse.
    val command = Seq(java, "-Djava.security.manager=allow", "-cp", System.getProperty("java.class.path"), "Main") ++ args
    // Output goes to files rather than pipes, so the child never blocks on a full pipe while the
    // test waits for it.
    val process = new ProcessBuilder(command*).directory(workDir.toFile)
      .redirectOutput(workDir.resolve("stdout").toFile).redirectError(workDir.resolve("stderr").toFile).start()
    // waitFor returns false once 60 seconds pass, so a hung run fails here instead of blocking the
    // suite.
    assertTrue(process.waitFor(60, TimeUnit.SECONDS), "Main did not end")
    (process.exitValue, Files.readString(workDir.resolve("stdout")))
  }

  /**
   * Gives (user, List(score, wins, draws, losses)) in printed order; for example, ("stub", List(2,
   * 1, 0, 0)).
   */
  private def scores(out: String) = ScoreLine.findAllMatchIn(out).map(m => m.group(1) -> m.subgroups.tail.map(_.toInt)).toList

  private def results(out: String) = out.linesIterator.count(ResultLine.matches)

  /** Both users' scores over the rounds: win 2, draw 1, and one's wins are the other's losses */
  private def assertScores(out: String, users: (String, String), rounds: Int): Unit = {
    // The pattern expects exactly two score lines. Any other count throws a MatchError.
    val List((user1, List(score1, wins1, draws1, losses1)), (user2, List(score2, wins2, draws2, losses2))) = scores(out): @unchecked
    assertEquals(users, (user1, user2))
    assertEquals(List(rounds, rounds), List(wins1 + draws1 + losses1, wins2 + draws2 + losses2))
    // One user's wins must equal the other's losses, and both must report the same number of
    // draws.
    assertEquals((wins1, draws1), (losses2, draws2))
    // For example, 3 wins and 1 draw must print a score of 2*3 + 1 = 7.
    assertEquals((2 * wins1 + draws1, 2 * wins2 + draws2), (score1, score2))
    // Each round must print exactly one result line.
    assertEquals(rounds, results(out))
  }

  @Test def oneRoundAgainstTheRandomPlayerIsPrintedAndWrittenToTheTranscript(): Unit = {
    // With one submission and a round count of 0, the assertions below expect a single game
    // against the random player.
    val (code, out) = runMain("0", stub)
    assertEquals(0, code)
    assertTrue(out.contains("White moves with"))
    assertScores(out, ("stub", "random"), 1)
    // The transcript must hold exactly what was printed to stdout.
    assertEquals(out, Files.readString(workDir.resolve("stub-vs-random.txt")))
  }

  @Test def aMatchBetweenTwoUsersPlaysEveryRound(): Unit = {
    // A second submission directory, whose username becomes "other" from the text after the
    // prefix.
    Files.createDirectory(workDir.resolve("kotlinpawnrace_other"))
    Files.copy(Paths.get(stub, "pawnrace.jar"), workDir.resolve("kotlinpawnrace_other/pawnrace.jar"))
    val (code, out) = runMain("4", stub, "kotlinpawnrace_other")
    assertEquals(0, code)
    assertFalse(out.contains("forfeited"), out)
    assertScores(out, ("stub", "other"), 4)
    assertTrue(Files.exists(workDir.resolve("stub-vs-other.txt")))
  }

  @Test def selfPlayOver58RoundsReplacesUsedGaps(): Unit = {
    // One submission plays itself as stub-1 and stub-2. 58 rounds is the largest count accepted.
    val (code, out) = runMain("58", stub)
    assertEquals(0, code)
    assertTrue(out.contains("Gaps have already been used!"))
    assertFalse(out.contains("forfeited"), out)
    assertScores(out, ("stub-1", "stub-2"), 58)
  }

  @Test def asciiColoursPrintsThePiecesAsLetters(): Unit = {
    val (code, out) = runMain("--ascii-colours", "0", stub)
    assertEquals(0, code)
    assertTrue(out.contains("Black's piece is B\nWhite's piece is W\n"))
    // A board row prints as the rank, its squares, then the rank again.
    assertTrue(out.linesIterator.exists(_.matches("[1-8] [.WB ]+ [1-8]")))
  }

  @Test def moreThan58RoundsAreRefused(): Unit = {
    val (code, out) = runMain("59", stub)
    assertEquals(1, code)
    // A refused count exits with code 1 and prints only this line.
    assertEquals("More than 58 rounds can't be played, because you will run out of gaps!\n", out)
  }
}
