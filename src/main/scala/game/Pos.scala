package game

/**
 * Representation of a position on the board
 * 
 * @param x file (column) where `x ∈ [0-7]`
 * @param y rank (row)    where `y ∈ [0-7]`
 */
private[game] final case class Pos private[game] (x: File, y: Rank){
  override def toString() = s"$x$y"

  /// Attempt to verify the coordinates
  private [game] def verify: Option[Pos] = for {
    f <- x.verify
    r <- y.verify
  } yield Pos(f, r)

  /// Attempt to get the `Pos` to the left from White's perspective
  private [game] def left: Option[Pos] = (x - 1).verify.map{ f => copy(x = f) }

  /// Attempt to get the `Pos` to the right from White's perspective
  private [game] def right: Option[Pos] = (x + 1).verify.map{ f => copy(x = f) }
}
object Pos{
  /// Construct a `Pos` from a string, not safe
  private [game] def apply(pos: String): Pos = {
    // A failed assert throws AssertionError rather than returning None.
    assert(pos.length == 2, "Position does not have length 2")
    // For "e4" this yields file 4 and rank 3, and toString turns it back into "e4".
    Pos(File(pos(0)), Rank(pos(1)))
  }
}

/**
 * Wrapper for a file (column) of the board
 * 
 * @param toInt must be in the range [0-7]
 */
final class File private[game] (val toInt: Int) extends AnyVal{
  /// Calculate the distance between the two files
  def distTo(other: File): Int = math.abs(toInt - other.toInt)
  /// Verify that `toInt` is in the valid range
  def verify: Option[File] = if(0 <= toInt && toInt <= 7) Some(this) else None
  /// Add the supplied integer to this file
  def + (x: Int): File = new File(toInt + x)
  /// Subtract the supplied integer from this file
  def - (x: Int): File = new File(toInt - x)
  /// Convert this file to a letter; where file 0 is "a"
  override def toString() = (toInt + 'a').toChar.toString
}
object File{
  /// Construct a new file from a Char; not safe
  def apply(file: Char): File = {
    // Lowered first so uppercase letters pass the range check and map to the same file as
    // lowercase.
    val lower = file.toLower
    assert('a' <= lower && lower <= 'h', s"File '$file' is not within the range [a-h] or [A-H]")
    mkUnsafe(lower)
  }
  /// Make a new file from a valid character, without verification
  def mkUnsafe(file: Char) = new File(file - 'a')
}

/**
 * Wrapper for a rank (row) of the board
 * 
 * @param toInt must be in the range [0-7]
 */
final class Rank private[game] (val toInt: Int) extends AnyVal{
  /// Calculate the distance between the two ranks
  def distTo(other: Rank): Int = math.abs(toInt - other.toInt)
  /// Verify that `toInt` is in the valid range
  def verify: Option[Rank] = if(0 <= toInt && toInt <= 7) Some(this) else None
  /// Add the supplied integer to this rank
  def + (x: Int): Rank = new Rank(toInt + x)
  /// Subtract the supplied integer from this rank
  def - (x: Int): Rank = new Rank(toInt - x)
  /// Convert this rank to a number string; where rank 0 is "1"
  override def toString() = (toInt + 1).toString
}
object Rank{
  /// Construct a new rank from a Char; not safe
  def apply(rank: Char): Rank = {
    assert('1' <= rank && rank <= '8', s"Rank '$rank' is not within the range [1-8]")
    mkUnsafe(rank)
  }
  /// Make a new rank from a valid character, without verification
  def mkUnsafe(rank: Char) = new Rank(rank - '1')
}
