/*
 * Acts on the storage permission result. When it is granted, the task's image is saved and a toast
 * confirms success; otherwise a toast asks for the permission.
 */
package com.selmetix.wfc.enterprise.jsinterface.adapter

import android.widget.Toast

import com.selmetix.wfc.enterprise.threadpool.WebThreadPool
import com.selmetix.wfc.enterprise.utils.ImageUtil
import com.selmetix.wfc.enterprise.utils.ToastTool

import io.reactivex.functions.Consumer

internal class SaveImageConsumer(private val task: SaveImageRunnable) : Consumer<Boolean> {
    override fun accept(b: Boolean) {
        if (b) {
            // Saving runs on a WebThreadPool worker instead of the calling thread. A failed save
            // shows no message.
            WebThreadPool.getInstance().getExecutorService().execute {
                if (ImageUtil.saveImage(
                        task.imp.activity, task.imgData, task.fileName
                    )
                ) {
                    ToastTool.showToast("已保存至WindEnterprise文件夹")
                }
            }
        } else {
            ToastTool.showToast("请授予文件读写权限", Toast.LENGTH_SHORT)
        }
    }

}
