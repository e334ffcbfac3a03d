package com.dorvenix.x5Web.jsbridge;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.dorvenix.x5Web.PromptResultImpl;
import com.tencent.smtt.sdk.WebView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeSet;

/**
 * Calls from the page into the registered modules.
 * <p>
 * The injected script defines window.&lt;protocol&gt;.&lt;Module&gt;.&lt;method&gt;(args..., [callback]) for
 * every public static method of every module. A call sends prompt() this message:
 * {"module":"NativeModule","method":"addGold","args":[1],"callbackId":3}
 * (callbackId 0 when the last argument is not a function). prompt() returns the reply
 * {"code":0,"data":&lt;the method's return value, if any&gt;} or {"code":-1,"msg":"&lt;error&gt;"}.
 * Answers that come later reach the page as window.&lt;protocol&gt;.onCallback(callbackId, "&lt;text&gt;");
 * a callback stays registered, so one call may be answered several times (ad events).
 * <p>
 * A module method's parameters are filled in order from args; a {@link WebView} parameter gets the
 * bridge's web view and a {@link JsCallback} parameter the page's callback, neither taking an arg.
 */
public class JsBridge {
    private static final String TAG = "JsBridge";
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final String protocol;
    private final boolean debug;
    private final Map<String, Class<?>> modules = new LinkedHashMap<>();
    private WebView webView;

    private JsBridge(JsBridgeConfig config) {
        protocol = config.getProtocol();
        debug = config.isDebug();
        for (Class<?> module : config.getModules()) {
            modules.put(module.getSimpleName(), module);
        }
    }

    public static JsBridge loadModule() {
        return new JsBridge(JsBridgeConfig.getSetting());
    }

    /** Defines window.&lt;protocol&gt; in the page loaded in webView; answers go to that web view. */
    public void injectJs(WebView webView) {
        this.webView = webView;
        StringBuilder js = new StringBuilder();
        js.append("(function(){var b=window.").append(protocol).append("=window.").append(protocol).append("||{};")
                .append("b.callbacks=b.callbacks||{};b.nextId=b.nextId||1;")
                .append("b.call=function(m,f,a){a=Array.prototype.slice.call(a);var id=0;")
                .append("if(a.length>0&&typeof a[a.length-1]==='function'){id=b.nextId++;b.callbacks[id]=a.pop();}")
                .append("return JSON.parse(prompt(JSON.stringify({module:m,method:f,args:a,callbackId:id})));};")
                .append("b.onCallback=function(id,v){var f=b.callbacks[id];if(f){f(v);}};");
        for (Map.Entry<String, Class<?>> module : modules.entrySet()) {
            String name = module.getKey();
            js.append("b.").append(name).append("={");
            String sep = "";
            for (String method : pageMethods(module.getValue())) {
                js.append(sep).append(method).append(":function(){return b.call('").append(name)
                        .append("','").append(method).append("',arguments);}");
                sep = ",";
            }
            js.append("};");
        }
        js.append("})();");
        if (debug) {
            Log.d(TAG, "injectJs " + js);
        }
        webView.evaluateJavascript(js.toString(), null);
    }

    /** Runs the call in message and answers it through result; errors are answered, not thrown. */
    public void callJsPrompt(String message, PromptResultImpl result) {
        String reply;
        try {
            JSONObject msg = new JSONObject(message);
            String moduleName = msg.getString("module");
            String methodName = msg.getString("method");
            JSONArray args = msg.optJSONArray("args");
            if (args == null) {
                args = new JSONArray();
            }
            Class<?> module = modules.get(moduleName);
            Method method = module == null ? null : findMethod(module, methodName, args.length());
            if (module == null) {
                reply = error("模块不存在：" + moduleName);
            } else if (method == null) {
                reply = error("方法不存在：" + moduleName + "." + methodName);
            } else {
                Object value = method.invoke(null, toArgs(method, args, new JsCallback(msg.optInt("callbackId"))));
                JSONObject ok = new JSONObject();
                ok.put("code", 0);
                ok.put("data", value);
                reply = ok.toString();
            }
        } catch (JSONException | IllegalArgumentException e) {
            reply = error("消息格式错误：" + e.getMessage());
        } catch (InvocationTargetException e) {
            Log.e(TAG, "callJsPrompt " + message, e.getCause());
            reply = error("调用失败：" + e.getCause());
        } catch (IllegalAccessException e) {
            reply = error("调用失败：" + e.getMessage());
        }
        if (debug) {
            Log.d(TAG, "callJsPrompt " + message + " -> " + reply);
        }
        result.confirm(reply);
    }

    public void release() {
        webView = null;
        modules.clear();
    }

    /** Runs js in webView on the main thread (at once when already on it). */
    public static void evaluate(final WebView webView, final String js) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            webView.evaluateJavascript(js, null);
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                webView.evaluateJavascript(js, null);
            }
        });
    }

    private static TreeSet<String> pageMethods(Class<?> module) {
        TreeSet<String> names = new TreeSet<>();
        for (Method method : module.getDeclaredMethods()) {
            if (isPageMethod(method)) {
                names.add(method.getName());
            }
        }
        return names;
    }

    private static boolean isPageMethod(Method method) {
        int mod = method.getModifiers();
        return Modifier.isPublic(mod) && Modifier.isStatic(mod) && !method.isSynthetic();
    }

    private static Method findMethod(Class<?> module, String name, int argCount) {
        for (Method method : module.getDeclaredMethods()) {
            if (isPageMethod(method) && method.getName().equals(name) && pageArgCount(method) == argCount) {
                return method;
            }
        }
        return null;
    }

    private static int pageArgCount(Method method) {
        int count = 0;
        for (Class<?> type : method.getParameterTypes()) {
            if (type != WebView.class && type != JsCallback.class) {
                count++;
            }
        }
        return count;
    }

    private Object[] toArgs(Method method, JSONArray args, JsCallback callback) throws JSONException {
        Class<?>[] types = method.getParameterTypes();
        Object[] values = new Object[types.length];
        int next = 0;
        for (int i = 0; i < types.length; i++) {
            Class<?> type = types[i];
            if (type == WebView.class) {
                values[i] = webView;
            } else if (type == JsCallback.class) {
                values[i] = callback;
            } else if (type == int.class || type == Integer.class) {
                values[i] = args.getInt(next++);
            } else if (type == long.class || type == Long.class) {
                values[i] = args.getLong(next++);
            } else if (type == double.class || type == Double.class) {
                values[i] = args.getDouble(next++);
            } else if (type == boolean.class || type == Boolean.class) {
                values[i] = args.getBoolean(next++);
            } else if (type == String.class) {
                values[i] = args.isNull(next) ? null : args.getString(next);
                next++;
            } else {
                values[i] = args.get(next++);
            }
        }
        return values;
    }

    private static String error(String msg) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("code", -1);
            obj.put("msg", msg);
            return obj.toString();
        } catch (JSONException e) {
            return "{\"code\":-1}";
        }
    }

    /** The page's callback for one call: apply(text) runs it with the text, on the main thread. */
    public class JsCallback {
        private final int id;

        JsCallback(int id) {
            this.id = id;
        }

        public void apply(String value) {
            WebView view = webView;
            if (id == 0 || view == null) {
                return;
            }
            evaluate(view, "window." + protocol + ".onCallback(" + id + "," + JSONObject.quote(value) + ");");
        }
    }
}
