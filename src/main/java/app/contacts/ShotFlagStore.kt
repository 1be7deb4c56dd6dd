/*
 * Keeps an in-memory flag, initially 1, and persists it through SpUtil only when a new value
 * differs.
 */
package app.contacts

import app.util.SpUtil

object ShotFlagStore {
    @JvmField
    var shotFlag: Int = 1

    @JvmStatic
    fun setShotFlag(flag: Int) {
        if (shotFlag != flag) {
            shotFlag = flag
            SpUtil.getInstance().putInt("shot_flag", flag)
        }
    }

    @JvmStatic
    fun getShotFlag(): Int = shotFlag
}
