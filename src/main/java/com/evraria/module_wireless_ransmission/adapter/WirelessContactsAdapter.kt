/*
 * Shows a contact list that mixes letter header rows and contact rows in one layout, told apart
 * only by `itemType`. Each bind makes sure a JSON file holding the contact's name and first number
 * exists in the app's private files directory. The path of that file becomes the key into the
 * shared `WirelessSendFile` queue, and a `FileInfoEntity` built from it is what gets queued. A tap
 * toggles that entity in the queue, keeps `multiSelectedSet` in step, and updates the tick;
 * `getSelectList` exposes that set.
 */
package com.evraria.module_wireless_ransmission.adapter

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.blankj.utilcode.util.FileIOUtils
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.GsonUtils
import com.evraria.lib_base.model.BaseRvAdapter
import com.evraria.module_wireless_ransmission.databinding.AdapterWirdlessContactsBinding
import com.evraria.module_wireless_ransmission.entity.ContactsEntity
import com.evraria.module_wireless_ransmission.entity.ContactsInfo
import com.evraria.module_wireless_ransmission.entity.FileInfoEntity
import com.evraria.module_wireless_ransmission.entity.PinYinContactsInfoEntity
import com.evraria.module_wireless_ransmission.util.WirelessSendFile
import java.io.File
import java.io.FileWriter

/**
 *  两种布局   一种head为字母   另一种为item
 */


class WirelessContactsAdapter(context: Context) :
    BaseRvAdapter<PinYinContactsInfoEntity, AdapterWirdlessContactsBinding>(){

    /**
     * 联系人信息
     */
    private val multiSelectedSet = mutableSetOf<ContactsInfo>()

    /**
     * A single binding serves both headers and contacts because `viewType` is ignored, so every
     * visual difference between the two is set in `bindView`.
     */
    override fun getViewBinding(
        viewType: Int,
        from: LayoutInflater,
        parent: ViewGroup
    ): AdapterWirdlessContactsBinding {
        return AdapterWirdlessContactsBinding.inflate(from, parent, false)
    }


    /**
     * Runs on every bind, including header rows. The JSON file is written only when it is missing,
     * so later binds reuse the existing file even if the contact's data has changed since then.
     */
    override fun bindView(binding: AdapterWirdlessContactsBinding, entity: PinYinContactsInfoEntity, position: Int) {
        // The title plus `.json` gives the path, so `contactId` 42 maps to `<filesDir>/<title
        // prefix>-42.json`, and that path is reused as the queue key below.
        val title = "通讯录-${entity.contactsInfo.contactId}"
        val path = context.filesDir.absolutePath+ "/" +title+".json"
        if(!FileUtils.isFileExists(path)){//文件是否存在
            //文件不存在 ，先创建
            val name = if(entity.contactsInfo.displayName.isNullOrEmpty()) "未知" else entity.contactsInfo.displayName
            // The number falls back to "123456" when the contact has no numbers or the first
            // number is null or empty. Only index 0 is ever read.
            val number = if(entity.contactsInfo.contactsNumbers.size>0)
                if(entity.contactsInfo.contactsNumbers[0].number.isNullOrEmpty()) "123456" else entity.contactsInfo.contactsNumbers[0].number
            else "123456"
            val content = ContactsEntity(name,number)
            // Gson turns `ContactsEntity(name, number)` into the JSON text that both writes below
            // put at `path`.
            val jsonStr:String = GsonUtils.toJson(content)
            stringTxt(path,jsonStr)
            FileIOUtils.writeFileFromString(path,jsonStr)
        }

        // The length is read after the file is written, so `fileSize` is the size of the JSON
        // file, not of any contact data.
        val size = File(path).length()
        val fileInfo = FileInfoEntity(fileName = title,path = path, fileType = 1,fileSize = size)
        // The string comparison with "head" picks the header styling: grey background, hidden tick
        // and number, and the letter shown as the name.
        if(entity.itemType == "head"){
            binding.ivSelect.visibility = View.INVISIBLE
            binding.tvNumber.visibility = View.GONE
            binding.tvName.text = entity.itemName
            binding.root.setBackgroundColor(Color.parseColor("#F5F5F5"))

        }else{
            binding.ivSelect.visibility = View.VISIBLE
            binding.tvNumber.visibility = View.VISIBLE
            binding.tvName.text =entity.contactsInfo.displayName
            binding.tvNumber.text = if(entity.contactsInfo.contactsNumbers.size>0) entity.contactsInfo.contactsNumbers[0].number else "NULL"
            binding.root.setBackgroundColor(Color.WHITE)
        }
        // The divider is hidden on header rows and on the last row. With 10 rows, position 9 has
        // no line.
        if(position == (dataList.size -1) || entity.itemType == "head"){
            binding.viewLine.visibility = View.INVISIBLE
        }else{
            binding.viewLine.visibility = View.VISIBLE
        }

        // The tick is read from the shared queue rather than from `multiSelectedSet`, so a
        // recycled row shows whatever selection the queue holds for this path.
        binding.ivSelect.isSelected = WirelessSendFile.isFileInfoMapFile(path)
        binding.root.setOnClickListener {
            // The toggle follows the shared queue, looked up by the same JSON path used for the tick
            // above.
            if(WirelessSendFile.isFileInfoMapFile(path)){
                // `multiSelectedSet` follows the queue's toggle. Since it is a set, adding a
                // contact that is already present changes nothing.
                multiSelectedSet.remove(entity.contactsInfo)
                binding.ivSelect.isSelected = false
                WirelessSendFile.deleteFileInfo(fileInfo)
            }else{
                multiSelectedSet.add(entity.contactsInfo)
                WirelessSendFile.addFileInfo(fileInfo)
                binding.ivSelect.isSelected = true

            }
        }
    }

    /**
     * 获取选中项
     * */
    fun getSelectList(): Set<ContactsInfo> {
        // Returns the adapter's own set object typed as `Set`, so the caller sees later toggles
        // without calling again.
        return multiSelectedSet
    }

    /**
     * Deletes any old file at `filePath` and creates a new one, writing only if creation
     * succeeded. Exceptions are printed and swallowed, so `bindView` carries on to the next write.
     */
    private fun stringTxt(filePath: String?, string: String?) {
        try {
            if (FileUtils.createFileByDeleteOldFile(filePath)) {
                val writer = FileWriter(filePath)
                writer.flush()
                writer.write(string)
                writer.close()
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }
}
