/*
 * Lists either sent-file or received-file records, depending on a title read in initView and
 * compared with a fixed string. The sent branch shows FileModel.getAllFile in fileAdapter and uses
 * FileUtil's selection map. The other branch shows getAllFileReceive in myWirelessRecevierAdapter
 * and uses FileUtilNew's map. In both branches, the twoSecondScreenTv action deletes every
 * selected entry through the model, and the title bar's right button toggles select-all on that
 * same map. initView must set title before onRightClick runs, because both methods choose their
 * branch from it.
 */
package com.evraria.module_main.activity

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.LogUtils
import com.hjq.bar.TitleBar
import com.evraria.lib_base.model.BaseViewModelActivity
import com.evraria.lib_base.model.setOnFastClickListener
import com.evraria.module_main.databinding.ActivityMainTwoSecondScreenBinding
import com.evraria.module_wireless_ransmission.adapter.MyWirelessRecevierAdapter
import com.evraria.module_wireless_ransmission.adapter.MyWirelessSendProAdapter
import com.evraria.module_wireless_ransmission.adapter.WirelessSendProAdapter
import com.evraria.module_wireless_ransmission.databinding.EmptyLayoutBinding
import com.evraria.module_wireless_ransmission.entity.FileEntity
import com.evraria.module_wireless_ransmission.entity.FileEntityReceive
import com.evraria.module_wireless_ransmission.entity.FileSelectEntity
import com.evraria.module_wireless_ransmission.model.FileModel
import com.evraria.module_wireless_ransmission.util.FileUtil
import com.evraria.module_wireless_ransmission.util.FileUtilNew

class TwoSecondScreen : BaseViewModelActivity<ActivityMainTwoSecondScreenBinding, FileModel>() {
    private val progressAdapter by lazy {
        WirelessSendProAdapter(this)
    }

    /**
     * Adapter for the branch where title equals the fixed string.
     */
    private val fileAdapter by lazy {
        MyWirelessSendProAdapter(this)
    }

    /**
     * Adapter for every other title.
     */
    private val myWirelessRecevierAdapter by lazy {
        MyWirelessRecevierAdapter(this)
    }
    /**
     * Empty until initView; any title other than the fixed string takes the receive branch.
     */
    private var title  = ""
    override fun createViewModel(): FileModel {
        return FileModel()
    }


    override fun createViewBinding(): ActivityMainTwoSecondScreenBinding {
        return ActivityMainTwoSecondScreenBinding.inflate(layoutInflater)
    }

    override fun initView() {
        // Read through the base class's getString with the key TITLE_NAME.
        title = getString("TITLE_NAME")
        if ( title == "发送记录"){
            val emptyLayoutBinding = EmptyLayoutBinding.inflate(layoutInflater)
            // The adapter is given an empty-state view to show when the list has no rows.
            fileAdapter.setNullView(emptyLayoutBinding)
            // The action text starts hidden and becomes visible only once an observed list has
            // entries; nothing here hides it again.
            binding.twoSecondScreenTv.visibility = View.INVISIBLE
            binding.twoSecondScreen.apply {
                adapter = fileAdapter
                layoutManager = LinearLayoutManager(this@TwoSecondScreen)
            }
            // Observed with this activity as lifecycle owner. Each emission replaces the adapter
            // data with a fresh mutable copy.
            model.getAllFile().observe(this) {
                fileAdapter.refreshData(it.toMutableList())
                if (it.isNotEmpty()) {
                    binding.twoSecondScreenTv.visibility = View.VISIBLE
                }
            }
            // Each selected FileSelectEntity is turned into a FileEntity with the same fileType,
            // name and size and passed to deleteFile. The selection map itself is not cleared
            // here.
            binding.twoSecondScreenTv.setOnFastClickListener {
                for (fileEntitySelect in FileUtil.fileSelectMap.values) {
                    val fileEntity =
                        FileEntity(fileEntitySelect.fileType, fileEntitySelect.name, fileEntitySelect.size)
                    LogUtils.d(fileEntity)
                    model.deleteFile(fileEntity)
                    fileAdapter.notifyDataSetChanged()
                }
            }
            // Returning here keeps the receive-branch setup below from also running.
            return
        }
        binding.twoSecondScreenTv.visibility = View.INVISIBLE
        val emptyLayoutBinding = EmptyLayoutBinding.inflate(layoutInflater)
        myWirelessRecevierAdapter.setNullView(emptyLayoutBinding)
        // Only this branch sets the title bar text from title.
        binding.twoSecondScreenTi.setTitle(title)
        binding.twoSecondScreen.apply {
            adapter = myWirelessRecevierAdapter
            layoutManager = LinearLayoutManager(this@TwoSecondScreen)
        }
        // Same pattern as the sent branch, but it observes received records.
        model.getAllFileReceive().observe(this) {
            myWirelessRecevierAdapter.refreshData(it.toMutableList())
            if (it.isNotEmpty()) {
                binding.twoSecondScreenTv.visibility = View.VISIBLE
            }
        }
        // Builds a FileEntityReceive from each entry in FileUtilNew's map and deletes it through
        // deleteFileReceive.
        binding.twoSecondScreenTv.setOnFastClickListener {
            for (fileEntitySelect in FileUtilNew.fileSelectMap.values) {
                val fileEntity =
                    FileEntityReceive(fileEntitySelect.fileType, fileEntitySelect.name, fileEntitySelect.size)
                LogUtils.d(fileEntity)
                model.deleteFileReceive(fileEntity)
                myWirelessRecevierAdapter.notifyDataSetChanged()
            }
        }

    }
    /**
     * The right title-bar button selects or clears all rows in the list that title chose.
     */
    override fun onRightClick(view: TitleBar) {
        if ( title == "发送记录"){
            // Each click first adds every listed file to the selection. The allSelected check
            // then decides whether this click selects all or clears all.
            model.getAllFile().value?.let {
                for (entity in it) {
                    val fileEntitySelect = FileSelectEntity(entity.fileType, entity.name, entity.size)
                    FileUtil.addFileSelectEntity(fileEntitySelect)
                }
                // 已全选时再次点击则清空选择
                if (FileUtil.allSelected) {
                    // Removing through the iterator empties the map while it is being walked.
                    val iterator = FileUtil.fileSelectMap.iterator()
                    while (iterator.hasNext()) {
                        iterator.next()
                        iterator.remove()
                    }
                }
                // allSelected ends true only if the map still holds entries. For example, with 3
                // files and allSelected false, the map keeps 3 entries and allSelected becomes
                // true. On the next click the map is refilled, then cleared, and allSelected ends
                // false. With no files, allSelected stays false.
                FileUtil.updateAllSelected(true)
                if (FileUtil.fileSelectMap.isEmpty()) {
                    FileUtil.updateAllSelected(false)
                }
                fileAdapter.notifyDataSetChanged()
            }
            // Returning here keeps the receive-branch toggle from also running.
            return
        }
        // Does nothing while the LiveData holds no value yet. Otherwise it follows the same
        // fill-then-toggle steps as the sent branch on FileUtilNew, reading each record's type
        // field into FileSelectEntity.
        model.getAllFileReceive().value?.let {
            for (entity in it){
                val fileEntitySelect = FileSelectEntity(entity.type,entity.name,entity.size)
                FileUtilNew.addFileSelectEntity(fileEntitySelect)
            }
            if (FileUtilNew.allSelected) {
                val iterator = FileUtilNew.fileSelectMap.iterator()
                while (iterator.hasNext()) {
                    iterator.next()
                    iterator.remove()
                }
            }
            // As in the sent branch, allSelected ends true only when the map still holds entries
            // after this click.
            FileUtilNew.updateAllSelected(true)
            if (FileUtilNew.fileSelectMap.isEmpty()) {
                FileUtilNew.updateAllSelected(false)
            }
            myWirelessRecevierAdapter.notifyDataSetChanged()
        }


    }


}
