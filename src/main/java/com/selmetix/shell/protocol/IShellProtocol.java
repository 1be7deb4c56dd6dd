package com.selmetix.shell.protocol;

/**
 * Each constant is a key name inside web-to-client messages. Renaming a constant is harmless;
 * changing its string value changes the key itself.
 */
public interface IShellProtocol {
    String KEYS = "keys";//用于跟后台表示对应关系的key
    String DATA = "data";//网页需要传递给客户端的数据
    //协议传递方式
    String ISBUFFER = "isBuffer";//当传值过长,调用此方法


    //多层嵌套情况用到的key
    //functionid 和 subfunctionid  起始值一致，既为二级菜单，前端就应该隐藏三、四、五级菜单
    //functionid 与 subfunctionid的值配对
    String JUMP_FUNCTION_ID = "functionid";//其一级菜单功能编号
    String SUB_FUNCTION_ID = "subfunctionid";//二级菜单功能编号
    String HEIGHT = "height";
    //url 跳转模式
    String REQ_ID = "reqId";//瞬时表示，重复则表示纯粹替换
    String JUMP_URL = "url";//天空的新跳转模式 使用url
    String SCHEME = "scheme";//jsbridge 回传的url携带项
    String CALLBACK = "callback";//jsbridge 回传函数名

    String MSG = "msg";//base64替换script
    String JUMP_ID = "id";

    String CMD_CODE = "cmdcode";
    String INPUT_PARAM = "inputparam";
    String WEB_FLAG = "webflag";

    String ACTION_ID = "actionid";
    String ACTION_PARAMS = "actionparams";
    String ACTION = "action";
    String PARAM = "param";
    String OPERATE = "operate";
}
