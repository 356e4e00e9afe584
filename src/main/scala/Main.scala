/*
 * Runs a match of one or more games between two player programs, or one program against a random
 * player, and reports each player's total score. main reads the flags and arguments, puts each
 * player in its own thread group and pool under a ThreadSecurityManager, and sends output to a
 * per-match file. doRounds repeats setupGame and playGame, swapping in PrePlayers updated by each
 * result. playGame gets the gap files from the black player, replaces reused ones via verifyGaps,
 * then step alternates moves until a GameOver ends the game.
 */
import game.game._
import game._
import io.io._
import io.Threads._
import io._
import security.ThreadSecurityManager

import java.io.PrintStream

import scala.collection.mutable
import scala.util.Random

/** Entry point to the game. */
object Main {
  private def setupGame(player1: PrePlayer, player2: PrePlayer): (Player, Player) =
    // Connects player1 on its own execution context, then connects player2 inside the
    // continuation, so both Players are built only after both connections exist; each gets an
    // Interactor over its own reader and writer plus its connection future.
    connect((writer, reader) =>
      player1.playGame(writer, reader))(
      (writer1, reader1, future1) => connect((writer, reader) =>
        player2.playGame(writer, reader))(
        (writer2, reader2, future2) => (player1.mkPlayer(Interactor(reader1, writer1), future1),
                                        player2.mkPlayer(Interactor(reader2, writer2), future2)))(player2.ec))(player1.ec)

  private def playGame(blackPlayer: Player, whitePlayer: Player)(implicit gapChoices: Map[String, mutable.Set[Set[File]]]): Either[GameOver, Nothing] =
    for {
      // Only the black player chooses the (white, black) gap pair; both players are told the
      // verified pair before the first move.
      gaps <- blackPlayer.askGaps()
      (gapWhite, gapBlack) = verifyGaps(gaps._1, gaps._2, blackPlayer.username)
      _ = blackPlayer.tellGaps(gapWhite, gapBlack)
      _ = whitePlayer.tellGaps(gapWhite, gapBlack)
      state = GameState(gapWhite, gapBlack)
      // White moves first, so whitePlayer is passed as the moving player.
      x <- step(whitePlayer, blackPlayer, state)
    } yield x

  /**
   * Recurses with roles swapped after each accepted move until some step yields Left, so a Right
   * result never escapes.
   */
  @annotation.tailrec
  private def step(movingPlayer: Player, otherPlayer: Player, state: GameState): Either[GameOver, Nothing] = {
    println(state.board)

    val result: Either[GameOver, GameState] = for {
      moveStr <- movingPlayer.askMove()
      move <- validMove(movingPlayer.colour, moveStr, state)
      _ = println(s"${movingPlayer.colour} moves with $move")
      _ = otherPlayer.tellMove(move)
      state2 = state.move(move)
      // The end check runs after tellMove, so a winning move still reaches the opponent before the
      // game stops.
      _ <- ensureGameNotOver(movingPlayer.colour, state2)
    } yield state2

    result match {
      case Right(state2) => step(otherPlayer, movingPlayer, state2)
      case Left(over)    => Left(over)
    }
  }

  /**
   * Gap history is kept per username. A pair is rejected if its set was used before, or if it is a
   * single file and any single-file set was recorded; after (c, c), choosing (e, e) is rejected.
   */
  private def verifyGaps(whiteGap: File, blackGap: File, user: String)(implicit gapChoices: Map[String, mutable.Set[Set[File]]]): (File, File) = {
    val gaps: mutable.Set[Set[File]] = gapChoices(user)

    // The fallback walks shuffled file pairs lazily and takes the first allowed pair; head throws
    // if none is left.
    val (newWhiteGap, newBlackGap) = if gaps.contains(Set(whiteGap, blackGap)) || (Set(whiteGap, blackGap).size == 1 && gaps.exists(_.size == 1)) then
      println("Gaps have already been used!")
      println("Generating random unused gaps instead")
      (for
        f1 <- Random.shuffle(('a' to 'h').toList).view
        f2 <- Random.shuffle(('a' to 'h').toList).view
        file1 = File.mkUnsafe(f1)
        file2 = File.mkUnsafe(f2)
        files = Set(file1, file2)
        if !gaps.contains(files) && (files.size != 1 || !gaps.exists(_.size == 1))
      yield
        (file1, file2)
        ).head
    else
      (whiteGap, blackGap)

    // Any random replacement is recorded as well, so later rounds see it as used.
    gaps += Set(newWhiteGap, newBlackGap)
    (newWhiteGap, newBlackGap)
  }

  @annotation.tailrec
  private def doRounds
    (n: Int)
    (prePlayer1: PrePlayer, prePlayer2: PrePlayer)
    (implicit gapChoices: Map[String, mutable.Set[Set[File]]])
    : (Score, Score) =
      if n == 0
      then (prePlayer1.score, prePlayer2.score)
      else
        val (player1, player2) = setupGame(prePlayer1, prePlayer2)

        // Only opposite colours are matched; equal colours raise a MatchError.
        val (blackPlayer, whitePlayer) = (player1.colour, player2.colour) match
          case (Black, White) => (player1, player2)
          case (White, Black) => (player2, player1)

        // playGame only yields Left, so fold returns the GameOver; throw on the Right side just
        // satisfies the types.
        val result = playGame(blackPlayer, whitePlayer).fold(identity, throw _)
        result.report(blackPlayer.username, whitePlayer.username)(ErrorHandler.apply)

        player1.tellEnd()
        player2.tellEnd()

        doRounds(n - 1)(prePlayer1.updateScoreAndColour(result), prePlayer2.updateScoreAndColour(result))

  def main(args: Array[String]): Unit =
    // Verify arguments

    val oldSecurityManager = System.getSecurityManager

    // An optional display flag is consumed first, so args_ starts with the round count.
    val args_ = args(0) match
      case "--invert-colours" =>
        PlayerColour.invertPieceColours()
        args.drop(1)
      case "--ascii-colours" =>
        PlayerColour.asciiColours()
        args.drop(1)
      case _ => args

    // A round count of 0 means a single game against the random player.
    val usesRandom = args_(0).toInt == 0

    val nrounds = if usesRandom then
      1
    else
      args_(0).toInt

    if nrounds > 58 then
      println("More than 58 rounds can't be played, because you will run out of gaps!")
      System.exit(1)

    // Create players

    val userDir1 = args_(1)
    val userDir2 = if args_.length > 2 then
      args_(2)
    else
      userDir1

    val (user1, user2) = if usesRandom then
      (StudentLoader.getUsername(userDir1), "random")
    else
      val u1 = StudentLoader.getUsername(userDir1)
      val u2 = StudentLoader.getUsername(userDir2)
      // Equal usernames get -1 and -2 suffixes so the gap map keys and thread group names stay
      // distinct.
      if u1 == u2 then
        (s"$u1-1", s"$u2-2")
      else
        (u1, u2)

    val group1 = ThreadGroup(s"$user1-threads")
    val group2 = ThreadGroup(s"$user2-threads")

    System.setSecurityManager(new ThreadSecurityManager(Set(group1, group2)))

    val pool1 = newPool(group1)
    val pool2 = newPool(group2)

    val (initColour1, initColour2) = PlayerColour.randomPlayerColours()

    val prePlayer1 = PrePlayer(initColour1, user1, userDir1, pool1)

    val prePlayer2 = if usesRandom then
      PrePlayer(initColour2, pool2)
    else
      PrePlayer(initColour2, user2, userDir2, pool2)

    val gapChoicesMap: Map[String, mutable.Set[Set[File]]] = Map(
      user1 -> mutable.Set.empty,
      user2 -> mutable.Set.empty
    )

    val userStream = PrintStream(new java.io.File(s"$user1-vs-$user2.txt"))

    // Console.withOut tees Scala println to the file and stdout, while System.setOut sends
    // System.out writes only to the file.
    Console.withOut(TeeStream(userStream, System.out)) {
      try
        System.setOut(userStream)
        println("Welcome to the kotlinpawn race autorunner v1.1.3")
        println(s"Black's piece is ${Black.piece}")
        println(s"White's piece is ${White.piece}")
        // max 1 turns a negative round count into one round.
        val (score1, score2) = doRounds(nrounds max 1)(prePlayer1, prePlayer2)(gapChoicesMap)
        println(s"$user1 scored ${score1.score} (${score1.wins} wins, ${score1.draws} draws, and ${score1.losses} losses)")
        println(s"$user2 scored ${score2.score} (${score2.wins} wins, ${score2.draws} draws, and ${score2.losses} losses)")
      finally
        pool1.shutdown()
        pool2.shutdown()
        System.setSecurityManager(oldSecurityManager)
    }

    userStream.close()
}
