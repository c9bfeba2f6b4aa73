package com.dranetro.ryder.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dranetro.ryder.R;
import com.dranetro.ryder.adapter.AdapterCountryCodeList;
import com.dranetro.ryder.data.DataCountryCode;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the countries of R.array.country_codes ("Name|+code" items) and returns the picked dial
 * code, e.g. "+91", under KEY_COUNTRY_CODE.
 */
public class ActivityCountryCode extends BaseActivity {

    public static final String KEY_COUNTRY_CODE = "KEY_COUNTRY_CODE";

    private List<DataCountryCode> mDataCountryCodes = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_country_code);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.select_country_code);

        for (String item : getResources().getStringArray(R.array.country_codes)) {
            String[] nameCode = item.split("\\|");
            mDataCountryCodes.add(new DataCountryCode(nameCode[0], nameCode[1]));
        }
        ListView listView = (ListView) findViewById(R.id.list_country_code);
        listView.setAdapter(new AdapterCountryCodeList(this, mDataCountryCodes));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.putExtra(KEY_COUNTRY_CODE, mDataCountryCodes.get(position).getCode());
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }
}
