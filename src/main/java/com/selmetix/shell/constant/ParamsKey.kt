/*
 * Provides the keys for reading call arguments from web requests, plus helpers for positional
 * parameter maps and for packing string arrays into one string. `key` and `map` share one table of
 * ten keys, "param1" to "param10". `arrayAnyToString` and `stringToArrayString` are a pair that
 * join and split on the same separator.
 */
package com.selmetix.shell.constant

import java.util.HashMap

class ParamsKey{

    companion object{

        /**
         * 这四个key用来从web获取传递参数
         */
        const val CALLBACK = "callback"
        const val ID = "id"
        const val COMMAND = "command"
        const val JSON = "jsonData"
        //用来传递参数
        private val PARAMS = arrayOf("param1","param2","param3","param4","param5","param6","param7","param8","param9","param10")
        @JvmStatic
        fun key(index:Int):String{
            return PARAMS[index]
        }
        @JvmStatic
        fun map(vararg params:String): HashMap<String,String> {
            val map = HashMap<String,String>()
            for(index in 0 until params.size){
                map[PARAMS[index]] = params[index]
            }
            return map
        }

        //存储Array<String>的字符串,区别于普通字符串的标志
        const val ArrayString = "arrayString"
        private const val ArrayStringSplit = "$$$###&&&"
        @JvmStatic
        fun arrayAnyToString(array: Array<String?>?):String{
            if(array == null){
                return ""
            }
            val strBuilder = StringBuffer()
            array.forEachIndexed { index, s ->
                strBuilder.append(s)
                if(index!=array.lastIndex)
                    strBuilder.append(ArrayStringSplit)
            }
            return strBuilder.toString()
        }
        @JvmStatic
        fun stringToArrayString(array:String?):Array<String>{
            if(array==null || array.isEmpty()){
                return arrayOf()
            }
            return array.split(ArrayStringSplit).toTypedArray()
        }
    }


}
