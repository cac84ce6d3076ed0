/*
 * Lets the user choose which businesses are shown by splitting a list into two grids. The upper
 * grid holds the selected businesses, those that PortolDao already holds. The lower grid holds the
 * rest. Tapping an item moves it to the other grid, saves or deletes it through PortolDao, and
 * sends an ADD_CATEGORY broadcast carrying the business. The broadcast's "type" is "1" for a
 * removal and "0" for an addition. The selected grid must keep between one and eight items, and
 * pinned businesses cannot leave it.
 */
package cn.oblarex.portol.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import cn.oblarex.portol.PortolUtils;
import cn.oblarex.portol.R;
import cn.oblarex.portol.download.PortolDao;
import cn.oblarex.portol.model.Command;
import cn.oblarex.portol.model.TransactBusiness;
import cn.oblarex.portol.ui.CategoryAdapter;
import cn.oblarex.portol.widget.MyGridView;
import cn.oblarex.ui.ToastUtil2;
import cn.oblarex.ui.adapter.AdapterItem;
import cn.oblarex.ui.adapter.GridAdapter2;

import com.c.a.b.c_2;
import com.nl.base.app.BaseFragment;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AddGenericContentFragment extends BaseFragment {
	
	private GridAdapter2 deleteAdapter;
	
	private GridAdapter2 addAdapter;
	
	private c_2 displayOptions = PortolUtils.buildDefaultDisplayOptions(R.drawable.download_icon_default);
	
	private ArrayList<TransactBusiness> items = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// Requires the fragment's serializable to be a Command whose first argument is an
		// ArrayList of TransactBusiness.
		Command command = (Command)this.getSerializable();
		Object [] param = command.getArgs();
		items = (ArrayList<TransactBusiness>)param[0];
				
		c_2 [] options = new c_2[]{displayOptions};
		
		Iterator<TransactBusiness> itor = items.iterator();
		List<AdapterItem> deleteItems = new ArrayList<AdapterItem>();
		List<AdapterItem> addItems = new ArrayList<AdapterItem>();
		while(itor.hasNext()) {
			TransactBusiness business = itor.next();
			// 只处理显示标记为"1"的业务
			if (business == null || business.getShow().equals("1")) {
				// A business counts as selected when PortolDao finds a stored record for its
				// transact id.
				boolean selected = (PortolDao.getBusiness(business.getTransactId()) != null);
				if (selected) {
					deleteItems.add(new CategoryAdapter(business, options));
					// Removes selected businesses from the list taken from the command arguments,
					// so afterwards items holds only those left unselected or filtered out.
					itor.remove();
				} else {
					addItems.add(new CategoryAdapter(business, options));
				}
			}
		}
		
		View rootView = inflater.inflate(R.layout.add_category_content, null);
		
		MyGridView deleteGrid = (MyGridView)rootView.findViewById(R.id.gvDelete);
		deleteAdapter = new GridAdapter2(getActivity());
		deleteGrid.setAdapter(deleteAdapter);
		
		MyGridView addGrid = (MyGridView)rootView.findViewById(R.id.gvAdd);
		addAdapter = new GridAdapter2(getActivity());
		addGrid.setAdapter(addAdapter);
		
		deleteAdapter.setItems(deleteItems);
		addAdapter.setItems(addItems);
		
		deleteGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The last selected item can never be removed. With one item left, a tap only
				// shows the toast.
				if (deleteAdapter.getCount() <= 1) {
					ToastUtil2.show(getActivity(), "已选项至少有一个");
				} else {
					CategoryAdapter item = (CategoryAdapter)deleteAdapter.getAdapterItem(position);
					TransactBusiness business = (TransactBusiness)item.getData();
					
					// Businesses whose isTop is "1" stay selected. The toast says pinned
					// businesses cannot be deleted.
					if("1".equals(business.getIsTop())){
						ToastUtil2.show(getActivity(), "置顶业务不可删除");
					} else {
						// The item moves between the adapters before the database delete and the
						// broadcast, so the grids update even if a listener acts on the broadcast.
						deleteAdapter.removeItem(item);
						addAdapter.addItem(item);
						PortolDao.deleteBusiness(business.getTransactId());
						
						Intent intent = new Intent();
						intent.setAction("android.intent.action.ADD_CATEGORY");
						intent.putExtra("type", "1");
						intent.putExtra("GenericKey", business);
						getActivity().sendBroadcast(intent);
					}
				}
			}
		});
		
		addGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Caps the selected grid at eight. With seven selected, a tap adds the eighth;
				// with eight, it is refused.
				if (deleteAdapter.getCount() >= 8) {
					ToastUtil2.show(getActivity(), "已选项最多只能有8个");
				} else {
					CategoryAdapter item = (CategoryAdapter)addAdapter.getAdapterItem(position);
					TransactBusiness business = (TransactBusiness)item.getData();
					
					addAdapter.removeItem(item);
					deleteAdapter.addItem(item);
					
					PortolDao.saveBusiness(business);
					
					Intent intent = new Intent();
					intent.setAction("android.intent.action.ADD_CATEGORY");
					intent.putExtra("type", "0");
					intent.putExtra("GenericKey", business);
					getActivity().sendBroadcast(intent);
				}
				
			}
		});
		
		rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		return rootView;
	}

}
