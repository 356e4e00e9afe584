package game

sealed trait GameOver{
  /**
   * Using the provided handler report on the game's result
   * 
   * @param blackPlayer name of the player using the Black pieces
   * @param whitePlayer name of the player using the White pieces
   * @param handler     function to determine the cause of an error message based on a thrown Throwable 
   */
  def report(blackPlayer: String, whitePlayer: String)( handler: Throwable => String ): Unit
}

final case class Forfeit(
  player: PlayerColour, 
  reason: Throwable
) extends GameOver{
  override def report(blackPlayer: String, whitePlayer: String)( handler: Throwable => String ) = {
    // Any colour other than Black is reported with the White player's name.
    val user = if(player == Black) blackPlayer else whitePlayer
    // The handler turns the stored Throwable into the text printed after the tab.
    println(s"$player ($user) has forfeited the game because:\n\t${handler(reason)}")
  }
}

final case class Win( player: PlayerColour ) extends GameOver{
  override def report(blackPlayer: String, whitePlayer: String)( handler: Throwable => String ) = {
    val user = if(player == Black) blackPlayer else whitePlayer
    println(s"$player ($user) wins the game!")
  }
}

case object Draw extends GameOver{
  /**
   * Ignores both player names and the handler; only Forfeit uses the handler.
   */
  override def report(blackPlayer: String, whitePlayer: String)( handler: Throwable => String ) = 
    println("The next player cannot move, the game is a stalemate!")
}
