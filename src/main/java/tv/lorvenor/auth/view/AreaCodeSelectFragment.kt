/*
 * Shows a list of area codes and lets the user pick one, sharing state through the activity-scoped
 * PhoneLoginWithViewModel. onViewCreated gets the view model, observes areaCodeList, asks it to
 * load codes and then builds the adapter; each list change refreshes the adapter. Tapping a row
 * writes its AreaCodeData into the view model's areaCode and pops this fragment, while the back
 * button pops it without changing the selection.
 */
package tv.lorvenor.auth.view

import tv.athena.util.view.requireView
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import tv.lorvenor.auth.R
import tv.lorvenor.auth.image.ImageLoader
import tv.lorvenor.auth.viewmodels.AreaCodeData
import tv.lorvenor.auth.viewmodels.PhoneLoginWithViewModel

class AreaCodeSelectFragment : Fragment() {
    private lateinit var phoneLoginViewModel: PhoneLoginWithViewModel
    private lateinit var areaCodeAdapter:RecyclerView.Adapter<AreaCodeViewHolder>

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_select_phone_area, container, false);
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViewModel()
        // Observing before the adapter exists works because LiveData notifies only started
        // observers, and in onViewCreated the fragment is not yet started, so the lateinit adapter
        // is assigned before the first callback.
        observeData()
        initRecyclerView()
    }

    private fun initViewModel(){
        // The view model is scoped to the activity, so the areaCode chosen here outlives this
        // fragment.
        phoneLoginViewModel = ViewModelProviders.of(activity!!)
                    .get(PhoneLoginWithViewModel::class.java)
        getFragmentManager()?.addOnBackStackChangedListener({

        })
    }

    private fun initRecyclerView() {
        requireView().findViewById<RecyclerView>(R.id.region_recycleview).let {
            it.layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
            areaCodeAdapter = object : RecyclerView.Adapter<AreaCodeViewHolder>() {
                override fun onBindViewHolder(holder: AreaCodeViewHolder, position: Int) {
                    // Rows read the current list directly, and a null list binds nothing while
                    // getItemCount reports 0.
                    phoneLoginViewModel.areaCodeList.value?.get(position)?.let { holder.bind(it) }
                }

                override fun onCreateViewHolder(parent: ViewGroup, p1: Int): AreaCodeViewHolder {
                    // bindViews runs once per holder, while bind runs again each time the holder
                    // is reused for another position.
                    return AreaCodeViewHolder(parent).apply { bindViews() }
                }

                override fun getItemCount(): Int {
                    return phoneLoginViewModel.areaCodeList.value?.size ?: 0
                }
            }
            requireView().findViewById<RecyclerView>(R.id.region_recycleview)
                .setAdapter(areaCodeAdapter)
        }

        requireView().findViewById<ImageView>(R.id.tv_back).setOnClickListener {
            popThisFragment()
        }

    }

    private fun observeData() {
        phoneLoginViewModel.areaCodeList.observe(this, Observer {
            areaCodeAdapter.notifyDataSetChanged()
        })

        phoneLoginViewModel.loadAreaCodes()
    }

    private fun popThisFragment(){
        var fragmentTransaction = fragmentManager!!.beginTransaction()
        fragmentManager!!.popBackStack()
        fragmentTransaction.commit()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    inner class AreaCodeViewHolder(parent: ViewGroup): RecyclerView.ViewHolder(
        LayoutInflater.from(parent.getContext()).inflate(R.layout.area_item, parent, false)) {
        private var areaText:TextView ? = null
        private var areaCodeData:AreaCodeData ? = null;
        private var checkBox:CheckBox ? = null
        private var areaIcon:ImageView ? = null

        fun bindViews(){
            areaText = itemView.findViewById<TextView>(R.id.tv_area)
            areaIcon = itemView.findViewById<ImageView>(R.id.item_area_img)
            checkBox = itemView.findViewById<CheckBox>(R.id.country_select)
            // The listener is installed only once, so it reads areaCodeData, which every bind call
            // overwrites with the row's current item.
            itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // setValue updates areaCode at once, before the fragment is popped.
                    ViewModelProviders.of(activity!!)
                        .get(PhoneLoginWithViewModel::class.java).areaCode
                        .setValue(areaCodeData)

                    popThisFragment()
                }
            })
        }

        fun bind(data: AreaCodeData){
            areaText!!.text = data.displayName
            ImageLoader.loadImage(this@AreaCodeSelectFragment ,data.icon , areaIcon)
            // Equality with the view model's areaCode decides the check mark; both branches set it
            // because a recycled holder keeps the checked state of its previous row.
            if (data == phoneLoginViewModel.areaCode.value) {
                checkBox?.setChecked(true)
            } else {
                checkBox?.setChecked(false)
            }
            areaCodeData = data
        }

    }

}
