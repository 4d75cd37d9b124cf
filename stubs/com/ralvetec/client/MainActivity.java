package com.ralvetec.client;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.ralvetec.client.model.MxParam;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Moxie SDK's screen (no registry serves the SDK). The real one signs the user
 * in to carriers, banks and courts through Moxie's service and imports the data; that service is
 * not here, so this screen imports nothing and says so in its result, as the SDK hands it back:
 * RESULT_OK with the extra "result", a JSON of code, taskType, taskId, message and account.
 */
public class MainActivity extends Activity {
    /** No import was done. */
    public static final int CODE_NOT_IMPORTED = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MxParam param = getIntent().getParcelableExtra("param");
        JSONObject result = new JSONObject();
        try {
            result.put("code", CODE_NOT_IMPORTED);
            result.put("taskType", param == null ? "" : param.getTaskType());
            result.put("taskId", "");
            result.put("message", "数据导入服务不可用，未导入数据");
            result.put("account", param == null ? "" : TextUtils.isEmpty(param.getPhone()) ? param.getUserId() : param.getPhone());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        setResult(RESULT_OK, new Intent().putExtra("result", result.toString()));
        finish();
    }
}
