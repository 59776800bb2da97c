/*
 * Lets the user rearrange, remove and re-add music channels, using a drag grid backed by
 * DeleteChannelAdapter and a plain grid backed by AddChannelAdapter. The adapters report changes
 * through listener callbacks, and the activity then refreshes both grids. Channel order is stored
 * in the "Chanels_delete.sp" preferences, where each key is a position number as a string and each
 * value is a channel name. When two items are swapped by dragging, the activity swaps their names
 * under their keys. It then rebuilds StartUpActivity's shared channelNames array so other screens
 * see the new order.
 */
package com.free.music.audio.player.activitys;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.free.music.audio.player.MainApplacation;
import com.free.music.audio.player.R;
import com.free.music.audio.player.adapters.AddChannelAdapter;
import com.free.music.audio.player.adapters.DeleteChannelAdapter;
import com.free.music.audio.player.views.DragGridView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;

public class ShiftChanelsActivity extends Activity implements AddChannelAdapter.OnAddChangeListener,
        DeleteChannelAdapter.OnDeleteChangeListener, DragGridView.OnItemExchangeListener {
    private GridView addGrid;
    private DragGridView shiftGrid;
    private DeleteChannelAdapter shiftAdapter;
    private AddChannelAdapter addAdapter;
    /**
     * Names found at the two dragged positions; only onItemExchanged sets them.
     */
    private String movedFirst, movedSecond;
    private String channelName;
    /**
     * Snapshot of every stored entry, keyed by position number; loadChannels replaces it on each
     * call.
     */
    private Map<String, String> channelMap;
    private SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shift_chanels);
        shiftGrid = (DragGridView) findViewById(R.id.tc_shift_delete);
        addGrid = (GridView) findViewById(R.id.tc_shift_add);

        ImageView imageView = (ImageView) findViewById(R.id.chanel_back);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ShiftChanelsActivity.this.finish();
            }
        });

        shiftAdapter = new DeleteChannelAdapter(ShiftChanelsActivity.this);
        shiftGrid.setAdapter(shiftAdapter);
        shiftAdapter.setDeleteListener(ShiftChanelsActivity.this);
        addAdapter = new AddChannelAdapter(ShiftChanelsActivity.this);
        addGrid.setAdapter(addAdapter);
        addAdapter.setChangeListener(this);
        shiftGrid.setOnItemExchangedListener(this);
    }



    @Override
    public void onChannelsChanged() {
        addAdapter.notifyDataSetChanged();
        shiftAdapter.notifyDataSetChanged();
        // Scrolls to the last index of the shared deletedChannelNames list; for example, a size of
        // 5 gives position 4.
        shiftGrid.smoothScrollToPosition(DeleteChannelAdapter.deletedChannelNames.size()-1);
    }




    /**
     * Channel names in ascending numeric key order, so list index i holds the name whose key is
     * the i-th smallest number.
     */
    private ArrayList<String> channelNames;
    //getSharedPreference def sort
    private void loadChannels(){
        //get all channels from sharedpreference
        prefs = MainApplacation.appContext.getSharedPreferences("Chanels_delete.sp", Activity.MODE_PRIVATE);
        // The cast holds only while every stored value is a String; keys are parsed as ints below,
        // so a non-numeric key makes the sort throw NumberFormatException.
        channelMap =(Map<String,String>) prefs.getAll();

        //sort
        channelNames = new ArrayList<>(channelMap.size());
        ArrayList<String> list = new ArrayList<>(channelMap.keySet());
        // Compares keys as numbers, not strings: keys "0", "2", "10" sort as 0, 2, 10, while
        // string order would give "0", "10", "2".
        Collections.sort(list, new Comparator<Object>() {
            @Override
            public int compare(Object lhs, Object rhs) {
                int chanelNum1 =  Integer.valueOf((String)lhs);
                int chanelNum2 =  Integer.valueOf((String)rhs);
                if (chanelNum1 > chanelNum2){
                    return 1;
                }
                return -1;
            }
        });

        //add to channelNames
        for (String s : list){
            channelName = channelMap.get(s);
            channelNames.add(channelName);
        }
        // Re-reads the same preferences file, so StartUpActivity.channelNames matches the order
        // loaded here.
        StartUpActivity.refreshChannelNames();
    }

    @Override
    public void onChannelDeleted() {
        shiftAdapter.notifyDataSetChanged();
        addAdapter.notifyDataSetChanged();
        // Scrolls the add grid to the last index of AddChannelAdapter.channelNames.
        addGrid.smoothScrollToPosition(AddChannelAdapter.channelNames.size()-1);
    }


    @Override
    public void onItemExchanged(int first, int second) {
        // Reloads from storage first, so that first and second index the stored order as it is
        // now; both must be below channelNames.size().
        loadChannels();
        movedFirst = channelNames.get(first);
        movedSecond = channelNames.get(second);

        String firstKey = null;
        // Finds a key by its value; if a name were stored twice, the first key met in the map's
        // iteration order wins.
        for(String key : channelMap.keySet()){
            if (channelMap.get(key).equals(movedFirst)){
                firstKey = key;
                break;
            }
        }

        String secondKey = null;
        for (String key : channelMap.keySet()){
            if (channelMap.get(key).equals(movedSecond)){
                secondKey = key;
                break;
            }
        }

        // Swaps the two values in place; for example, "3"→"Jazz" and "7"→"Pop" become "3"→"Pop"
        // and "7"→"Jazz". Each commit writes to storage before the next step runs.
        if (firstKey != null && secondKey != null){
            SharedPreferences.Editor editor = prefs.edit();
            editor.remove(firstKey).commit();
            editor.remove(secondKey).commit();
            editor.putString(firstKey, movedSecond).commit();
            editor.putString(secondKey, movedFirst).commit();

            StartUpActivity.refreshChannelNames();
            // Set only when a swap was actually written, so the flag is not raised when a name
            // cannot be found.
            DeleteChannelAdapter.channelsChanged = true;
        }
    }
}
