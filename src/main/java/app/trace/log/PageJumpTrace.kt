/*
 * A shared cache of page jump entries whose summary lists each entry's offset from a given start
 * time.
 */
package app.trace.log

class PageJumpTrace :AbsBaseLogCache(){

    companion object {
          @JvmField
          val instance = PageJumpTrace()
    }


    override  fun buildSummary(startTime:Long,activeKey:String):String{
        var s = StringBuffer()
        for (e in entries){
            var t = e.time - startTime;
            // Entries timed 10000ms or more before startTime are skipped. An offset of -9999 is
            // kept and -10000 is dropped.
            if(t>-10000) {
                s.append("***+" + (t) + "ms [" + e.key + "-" + e.methodType + "-" + e.value + "] \n")
            }
        }

        return "页面跳转:>>\n"+s
    }

    fun addJump(key: String, methodType: String, value: String){
        super.log(key,methodType,value)
    }

}
