/*
 * Lets the user pick a Bluetooth device and returns its address to the caller as the activity
 * result. onCreate builds the layout in code: a paired-device list filled from the adapter's
 * bonded set, a hidden new-device title and list, and a scan button. Pressing scan clears the
 * found list and starts discovery. A broadcast receiver adds each unbonded device it hears about
 * and restores the screen when discovery finishes. Tapping an entry in either list cancels
 * discovery and returns RESULT_OK with the last 17 characters of the entry's text under
 * EXTRA_DEVICE_ADDRESS. Each entry is stored as name, newline, address, so those 17 characters are
 * the colon-separated MAC address.
 */
package com.syrirex.ui;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Set;

public class idcardDeviceListActivity extends Activity {


	
	private LinearLayout rootLayout;

	private TextView pairedTitle;
	private ListView pairedList;
	
	private TextView newDevicesTitle;
	private ListView newDeviceList;
	private Button scanButton;
	
	
	/**
	 * Holds "name\naddress" for each bonded device, or a single "none paired" placeholder when
	 * there are none.
	 */
	private ArrayList<String> pairedDevices = new ArrayList<String>();
	/**
	 * Holds one "name\naddress" entry per discovered address. It gets a placeholder only when a
	 * finished scan found nothing, and doDiscovery2 clears it.
	 */
	private ArrayList<String> foundDevices =  new ArrayList<String>();  

    private PairedDeviceAdapter pairedAdapter;
    private FoundDeviceAdapter foundAdapter;
	
	private BluetoothAdapter bluetoothAdapter;
	
	/**
	 * The key in the result intent under which the chosen address is returned.
	 */
	public static String EXTRA_DEVICE_ADDRESS = "device_address";

	
	  /**
	   * A StateListDrawable uses the first state set that matches, in the order added.
	   * Pressed-and-enabled therefore shows focused_state ahead of the enabled-only normal_state.
	   * The empty set added last is the fallback for any other state.
	   */
	  public static StateListDrawable makeStateDrawable(Context context, ColorDrawable normal_state, ColorDrawable focused_state,ColorDrawable del_state,ColorDrawable focused_state2) {
	      StateListDrawable stateListDrawable = new StateListDrawable();
	     stateListDrawable.addState(new int[] { android.R.attr.state_pressed, android.R.attr.state_enabled }, focused_state);
	      stateListDrawable.addState(new int[] { android.R.attr.state_enabled, android.R.attr.state_focused }, del_state);
	      stateListDrawable.addState(new int[] { android.R.attr.state_enabled }, normal_state);
	     stateListDrawable.addState(new int[] { android.R.attr.state_focused }, del_state);
	      stateListDrawable.addState(new int[] { android.R.attr.state_window_focused }, focused_state2);
	      
	      stateListDrawable.addState(new int[] { }, normal_state);
	      return stateListDrawable;
	  }

	/**
	 * Clearing foundDevices drops the old results, including the "none found" placeholder. The
	 * adapter is notified right after the clear so the list redraws empty.
	 */
	private void doDiscovery2() {
		Log.d("ListDataActivity", "doDiscovery()");
        
        // Indicate scanning in the title
        setProgressBarIndeterminateVisibility(true);
        foundDevices.clear();
        foundAdapter.notifyDataSetChanged();
        this.setTitle("正在搜索...");

        // If we're already discovering, stop it
        if (bluetoothAdapter.isDiscovering()) {
        	// Cancelling before startDiscovery makes a second press restart the scan instead of
        	// overlapping the running one.
        	bluetoothAdapter.cancelDiscovery();
        }
        
        // Request discover from BluetoothAdapter
        bluetoothAdapter.startDiscovery();

        
	}
  private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> av, View v, int arg2, long arg3) {
          bluetoothAdapter.cancelDiscovery();

          // The tapped view is the TextView built by the adapters, so its text is the list entry.
          // A real entry is at least 18 characters long, and its last 17 are the address. The
          // shorter placeholder texts leave address empty but still return RESULT_OK.
          String tmp = ((TextView) v).getText().toString();
          String address = "";
    	  if(tmp.length() > 17)
    		  address = tmp.substring(tmp.length()-17);

          Intent intent = new Intent();
          intent.putExtra(EXTRA_DEVICE_ADDRESS, address);
          setResult(Activity.RESULT_OK, intent);

          finish();
      }
  };

  private final BroadcastReceiver receiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
          String action = intent.getAction();

          if (BluetoothDevice.ACTION_FOUND.equals(action)) {
              BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
              // Bonded devices are skipped because they already appear in the paired list.
              if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
          		boolean exist = false;
        		for(int i=0;i<foundDevices.size();i++)
        		{
        			String check = foundDevices.get(i).toString();
        			// Compares the last 17 characters of each entry with the reported address, so
        			// a device reported more than once is listed only once.
        			String address = check.substring(check.length()-17);
        			if(address.compareTo(device.getAddress())==0)
        			{
        				exist = true;
        				break;
        			}
        		}
        		if(!exist){
        			// The "name\naddress" form keeps the address as the last 17 characters, which
        			// both the duplicate check and the click handler rely on.
        			foundDevices.add(device.getName() + "\n" + device.getAddress());
        			foundAdapter.notifyDataSetChanged();
        		}
        	}
          } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
              // Undoes the scanning state: the progress spinner goes off, the scan button hidden
              // on click comes back, the title resets, and the new-device heading is shown.
              setProgressBarIndeterminateVisibility(false);
              scanButton.setVisibility(View.VISIBLE);
              setTitle("蓝牙设置");
              newDevicesTitle.setVisibility(View.VISIBLE);

              // A placeholder is added only if nothing was found, so the list never finishes
              // empty.
              if (foundDevices.size() == 0) {
                  foundDevices.add("没有发现蓝牙设备!");
              }
              foundAdapter.notifyDataSetChanged();
          }
      }
  };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	// requestWindowFeature must come before setContentView, and setContentView is called only
    	// further down.
    	super.onCreate(savedInstanceState);

        // Setup the window
    	this.requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        // Set result CANCELED in case the user backs out
		View viewTitle;
		((TextView)(viewTitle = findViewById(android.R.id.title)))
		.setTextColor(Color.WHITE);
		(((View) viewTitle.getParent()))
		.setBackgroundColor(Color.parseColor("#008000"));
        // Any exit other than a list tap keeps this CANCELED result.
        setResult(Activity.RESULT_CANCELED);
        
        rootLayout = new LinearLayout(this);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.setBackgroundColor(Color.WHITE);
        setContentView(rootLayout);

        pairedTitle = new TextView(this);
        pairedTitle.setText("已配对设备");
        pairedTitle.setTextColor(Color.BLACK);
        pairedTitle.setTextSize(18.0f);
        rootLayout.addView(pairedTitle);

        pairedList = new ListView(this);
        LinearLayout.LayoutParams listViewParams1 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Both lists have weight 1, so they split the leftover height equally, while the titles
        // and the button keep their own size.
        listViewParams1.weight = 1.0f;
        pairedList.setLayoutParams(listViewParams1);
        rootLayout.addView(pairedList);

        newDevicesTitle = new TextView(this);
        newDevicesTitle.setText("新设备");
        newDevicesTitle.setTextColor(Color.BLACK);
        newDevicesTitle.setTextSize(18.0f);
        // Stays hidden until the first discovery finishes.
        newDevicesTitle.setVisibility(View.GONE);
        rootLayout.addView(newDevicesTitle);
        
        newDeviceList = new ListView(this);
        LinearLayout.LayoutParams listViewParams2 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        listViewParams2.weight = 1.0f;
        newDeviceList.setLayoutParams(listViewParams2);
        rootLayout.addView(newDeviceList);

        // Initialize the button to perform device discovery
        scanButton = new Button(this);
        scanButton.setText("搜索设备");
        rootLayout.addView(scanButton);
        scanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doDiscovery2();
                // The button is hidden during a scan and shown again by the receiver on
                // ACTION_DISCOVERY_FINISHED.
                v.setVisibility(View.GONE);
        	}
        });
              
		ColorDrawable hl = new ColorDrawable(Color.parseColor("#008000"));
		ColorDrawable uhl = new ColorDrawable(Color.parseColor("#228B22"));
  	  	// The argument order maps hl to the normal and window-focused states, and uhl to the
  	  	// pressed and focused states.
  	  	scanButton.setBackgroundDrawable(makeStateDrawable(this, hl, uhl, uhl, hl));
  	  	scanButton.setTextColor(Color.WHITE);	     

        LinearLayout mLayout;
        mLayout = new LinearLayout(this);
        mLayout.setOrientation(LinearLayout.VERTICAL);
        mLayout.setBackgroundColor(Color.WHITE);
        

        
        TextView tv4 = new TextView(this);
        tv4.setId(201);

        
        // Both adapters must exist before the receiver is registered, because onReceive calls
        // foundAdapter.notifyDataSetChanged.
        pairedAdapter = new PairedDeviceAdapter();
        foundAdapter = new FoundDeviceAdapter();
        
        pairedList.setAdapter(pairedAdapter);
        pairedList.setOnItemClickListener(itemClickListener);

        newDeviceList.setAdapter(foundAdapter);
        // Both lists share one click listener, since paired and found entries use the same
        // "name\naddress" form.
        newDeviceList.setOnItemClickListener(itemClickListener);

        // Register for broadcasts when a device is discovered
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        registerReceiver(receiver, filter);

        // Register for broadcasts when discovery has finished
        filter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        // One receiver handles both actions. It is unregistered once, in onDestroy.
        registerReceiver(receiver, filter);

        // Get the local Bluetooth adapter
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        // Get a set of currently paired devices
        Set<BluetoothDevice> currPairedDevices = bluetoothAdapter.getBondedDevices();

        // If there are paired devices, add each one to the list
        if (currPairedDevices.size() > 0) {
            for (BluetoothDevice device : currPairedDevices) {
                pairedDevices.add(device.getName() + "\n" + device.getAddress());
            }
        } else {
            pairedDevices.add("没有已配对设备!");
        }
        // The list is filled after the adapter was attached, so the adapter must be told to
        // redraw.
        pairedAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
    	super.onDestroy();

        // Make sure we're not doing discovery anymore
        if (bluetoothAdapter != null) {
        	// Stops any scan still running, because discovery outlives the activity otherwise.
        	bluetoothAdapter.cancelDiscovery();
        }

        // Unregister broadcast listeners
        this.unregisterReceiver(receiver);
    };
 
    /**
     * Reads pairedDevices directly, so notifyDataSetChanged is enough after the list changes.
     * getItem and getItemId both return the position, and getView builds a new red TextView on
     * every call.
     */
    private class PairedDeviceAdapter extends BaseAdapter
    {
		@Override
		public int getCount() {
			return pairedDevices.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
            TextView txt = new TextView(getApplicationContext());
            txt.setText(pairedDevices.get(position));
            txt.setTextColor(Color.RED);
            return txt;
		}
 	};
	
    /**
     * Same as the paired adapter, but over foundDevices, which the receiver and doDiscovery2
     * change while the list is showing.
     */
    private class FoundDeviceAdapter extends BaseAdapter
    {
		@Override
		public int getCount() {
			return foundDevices.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
            TextView txt = new TextView(getApplicationContext());
            txt.setText(foundDevices.get(position));
            txt.setTextColor(Color.RED);
            return txt;
		}
 	};


}
