package app.startup

object Constant {
    /**
     * The start-up levels from 0 up to and including [level].
     */
    fun getLowOrEqualLevelArray(level: Int): List<Int> = (0..level).toList()
}
