/*
 * Loads the school list with a GET to the config server, shows each school's name in a plain list,
 * and returns the tapped school's name and id with RESULT_OK. Names go into the adapter and full
 * records into schools in the same order, so one list position indexes both. A failed request, or
 * a reply without code 0 and a data array, shows a toast and leaves the list empty.
 */
package com.brameza.xuepay.sdu.views.schools;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.brameza.xuepay.sdu.R;
import com.brameza.xuepay.sdu.api.ApiConfig;
import com.brameza.xuepay.sdu.component.TitleBar;
import com.brameza.xuepay.sdu.model.SelectSchoolListInfo;
import com.brameza.xuepay.sdu.network.RequestSender;
import com.brameza.xuepay.sdu.network.ResponseListener;
import com.brameza.xuepay.sdu.utils.ToastUtils2;
import com.brameza.xuepay.sdu.views.BaseActivity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The schools the config server knows; the one picked goes back as "schoolname" and "schoolId".
 */
public class SchoolsActivity extends BaseActivity {

    /**
     * Parallel to adapter: entry i here is the school whose name is in row i.
     */
    private final List<SelectSchoolListInfo> schools = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schools);
        TitleBar titleBar = findViewById(R.id.titleBar);
        titleBar.setTitle(R.string.school_hint);
        titleBar.setLeftBtnImg(R.drawable.back_icon);
        titleBar.setLeftBtnVisible(true);
        // Every title bar button closes the screen without setting a result, so the caller sees
        // RESULT_CANCELED.
        titleBar.setButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ListView listView = findViewById(R.id.lv_schools);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent data = new Intent();
                data.putExtra("schoolname", schools.get(position).getSchoolName());
                data.putExtra("schoolId", schools.get(position).getSchoolId());
                setResult(RESULT_OK, data);
                finish();
            }
        });
        loadSchools();
    }

    private void loadSchools() {
        String url = ApiConfig.getConfigServerUrl() + "/school/list";
        RequestSender.sendRequest(Request.Method.GET, url, null, new ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                JSONArray array = response.optJSONArray("data");
                // A missing code reads as -1. Either a non-zero code or a missing data array
                // counts as a failure and adds nothing.
                if (response.optInt("code", -1) != 0 || array == null) {
                    ToastUtils2.show(SchoolsActivity.this, R.string.err_load_data);
                    return;
                }
                // Each school goes into both lists in the same step, which keeps their indexes
                // aligned; adapter.add also refreshes the list.
                for (int i = 0; i < array.length(); i++) {
                    SelectSchoolListInfo school = new SelectSchoolListInfo(array.optJSONObject(i));
                    schools.add(school);
                    adapter.add(school.getSchoolName());
                }
            }

            @Override
            public void onError(VolleyError error) {
                // Transport failures get a network message, distinct from the load error used for
                // a bad reply.
                ToastUtils2.show(SchoolsActivity.this, R.string.error_network);
            }
        });
    }
}
