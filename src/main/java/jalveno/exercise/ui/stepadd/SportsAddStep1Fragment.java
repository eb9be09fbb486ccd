/*
 * First step of adding an exercise. Each edit of the search box sends the trimmed text to
 * Exe_GetJsonExeSearch, and the answer refills two parallel lists: the JSON rows and their ExeName
 * strings, the second of which backs the ArrayAdapter. A tap takes the row at the same index and
 * opens SportsAddStep2Fragment over this one, passing the date parts from this fragment's own
 * arguments. searchNo numbers the requests so that only the latest answer is applied.
 */
package jalveno.exercise.ui.stepadd;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import jalveno.base.network.InbodyMainUrl;
import jalveno.base.network.InbodyResponseCode;
import jalveno.bodykey.R;

/**
 * Adding an exercise, step 1: the exercise is searched by name (Exe_GetJsonExeSearch) and
 * picked from the list; step 2 takes its amount.
 */
public class SportsAddStep1Fragment extends Fragment {
    /**
     * found.get(i) is the row whose name is names.get(i); both lists are cleared and filled
     * together.
     */
    private final ArrayList<JSONObject> found = new ArrayList<>();
    private final ArrayList<String> names = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    /**
     * Counts the searches started; it is read and written only in search and in the Handler that
     * search creates.
     */
    private int searchNo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sports_add_step1_fragment, container, false);
        ((TextView) view.findViewById(R.id.tv_common_ui_header_title)).setText(R.string.sports_add_title);
        view.findViewById(R.id.btn_common_ui_header_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        });
        ListView list = (ListView) view.findViewById(R.id.lvExeSearch);
        // The adapter holds names itself, so editing that list and calling notifyDataSetChanged
        // redraws the list without a new adapter.
        adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, names);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                goStep2(found.get(position));
            }
        });
        EditText search = (EditText) view.findViewById(R.id.etExeSearch);
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                search(s.toString().trim());
            }
        });
        // An empty keyword is searched once at start, so a first list is requested before anything
        // is typed.
        search("");
        return view;
    }

    @SuppressLint("HandlerLeak")
    private void search(String keyword) {
        // Typing "r", "ru", "run" sends requests 1, 2 and 3. If request 2 answers after request 3,
        // its number no longer equals searchNo, so it is dropped.
        final int no = ++searchNo;
        JSONObject obj = new JSONObject();
        try {
            obj.put("keyword", keyword);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        InbodyMainUrl.Exe_GetJsonExeSearch(getActivity(), new Handler() {
            @Override
            public void handleMessage(Message msg) {
                InbodyResponseCode response = (InbodyResponseCode) msg.obj;
                // Only the answer to the latest keyword is shown.
                if (no != searchNo || !response.isSuccess() || getActivity() == null) return;
                found.clear();
                names.clear();
                // If parsing stops partway, the rows read so far stay, and the list is redrawn
                // with them.
                try {
                    JSONArray rows = new JSONArray(response.getData().toString());
                    for (int i = 0; i < rows.length(); i++) {
                        found.add(rows.getJSONObject(i));
                        names.add(rows.getJSONObject(i).getString("ExeName"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                adapter.notifyDataSetChanged();
            }
        }, obj);
    }

    private void goStep2(JSONObject exe) {
        Bundle arguments = new Bundle();
        arguments.putString("Year", getArguments().getString("Year"));
        arguments.putString("Month", getArguments().getString("Month"));
        arguments.putString("Day", getArguments().getString("Day"));
        // The row's code is read from "Execode"; optString gives "" when a key is missing.
        arguments.putString("ExeCode", exe.optString("Execode"));
        arguments.putString("ExeName", exe.optString("ExeName"));
        arguments.putString("ExeIntensityFactor", exe.optString("ExeIntensityFactor"));
        Fragment step2 = new SportsAddStep2Fragment();
        step2.setArguments(arguments);
        // add with addToBackStack keeps step 1 under step 2, so popping step 2 returns to the
        // search screen as it was left.
        getFragmentManager().beginTransaction()
                .setBreadCrumbTitle(3)
                .add(R.id.main_fragment, step2)
                .addToBackStack(null).commit();
    }
}
