/*
 * Shows one app, identified by its package, as a row with icon, label, check box and divider.
 * bindViewHolder takes label and icon from the shared AppInfoLoader caches once its latch reaches
 * zero, and asks the package manager before that. It reads the checked state from the shared
 * CpuDetailSelection set and installs a new click listener on every bind.
 */
package com.quarivik.warmweather.core

import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import com.oh.app.R

class AppListItem(val packageName:String,val runningAppInfo:RunningAppInfo):BaseItem(){
  override fun hashCode():Int=packageName.hashCode()+527
  /**
   * Equality is by instance, so two items for the same package stay distinct; the package-based
   * hash still agrees because an item only ever equals itself.
   */
  override fun equals(other:Any?):Boolean=when{this===other->true else->false}
  override fun createViewHolder(view:View,adapter:Adapter<*>?):RecyclerView.ViewHolder?=CpuDetailViewHolder(view,adapter)
  override fun getLayoutId():Int=R.layout.item_layout_cpu_detail
  override fun bindViewHolder(adapter:Adapter<*>,holder:RecyclerView.ViewHolder,position:Int,payloads:List<Any>){
    val cpuHolder=holder as CpuDetailViewHolder
    // Cached values are used once the loader has finished, otherwise the package manager is asked directly
    val label:String?=if(!TextUtils.isEmpty(packageName)){
      // Once loading is done, a package missing from labelCache gets a null label.
      if(AppInfoLoader.loadLatch.count==0L)AppInfoLoader.labelCache[packageName]
      else try{
        // Any lookup failure, such as a package that is not installed, is printed and leaves the
        // label null.
        val applicationInfo:ApplicationInfo=AppInfoLoader.systemPackageManager.getApplicationInfo(packageName,PackageManager.GET_META_DATA)
        AppInfoLoader.systemPackageManager.getApplicationLabel(applicationInfo).toString()
      }catch(e:Exception){e.printStackTrace();null}
    }else null
    cpuHolder.label.text=label
    // Unlike the label, an icon cache miss falls back to loadIcon.
    val icon:Drawable?=if(AppInfoLoader.loadLatch.count==0L)AppInfoLoader.iconCache[packageName]?:AppInfoLoader.loadIcon(packageName) else AppInfoLoader.loadIcon(packageName)
    cpuHolder.icon.setImageDrawable(icon)
    if(CpuDetailSelection.selectedPackages.contains(packageName))cpuHolder.checkState.setImageResource(R.drawable.svg_cpu_detail_item_checked_box)
    else cpuHolder.checkState.setImageResource(R.drawable.svg_cpu_detail_item_unchecked_box)
    cpuHolder.itemView.setOnClickListener(AppCheckboxClickListener(this,cpuHolder,adapter))
    // Only the last row hides its divider: with 5 rows, position 4 gets GONE and positions 0 to 3
    // VISIBLE. Both states are set because holders are reused.
    if(position==adapter.itemCount-1)cpuHolder.lineView.visibility=View.GONE else cpuHolder.lineView.visibility=View.VISIBLE
  }
  class CpuDetailViewHolder(view:View,adapter:Adapter<*>?):FlexibleViewHolder(view,adapter,false){
    val icon:ImageView=view.findViewById(R.id.cpu_detail_item_icon);val label:TextView=view.findViewById(R.id.cpu_detail_item_label);val checkState:AppCompatImageView=view.findViewById(R.id.cpu_detail_item_check_state_view);val lineView:View=view.findViewById(R.id.line_view)
  }
}
