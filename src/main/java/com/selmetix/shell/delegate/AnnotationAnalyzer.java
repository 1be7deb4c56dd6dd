/*
 * Scans an object's class for methods marked with JSBridge and registers, under each action name,
 * an executor that calls that method on the object by reflection. When the class carries Extend,
 * its superclass is scanned first, so a subclass method with the same action replaces the earlier
 * entry or, if marked additional, runs after it.
 */
package com.selmetix.shell.delegate;

import com.selmetix.shell.jsintf.Extend;
import com.selmetix.shell.jsintf.JSBridge;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Map;

public class AnnotationAnalyzer {

    public static void analyze(Object instance, Map<String, IExecutor> targetMap){
        analyze(instance, null, targetMap);
    }

    private static IExecutor generateExecutor(JSBridge action, Method method, Object instance){
        return generateExecutor(action, method, instance, null);
    }

    /**
     * A null targetClazz means scanning starts at the instance's runtime class.
     */
    public static void analyze(Object instance, Class targetClazz, Map<String, IExecutor> targetMap){
        if(targetClazz==null) targetClazz = instance.getClass();

        Extend extend = (Extend)targetClazz.getAnnotation(Extend.class);
        if(extend !=null) {
            // 先递归
            analyze(instance, targetClazz.getSuperclass(), targetMap);
        }

        Method[] methods = targetClazz.getDeclaredMethods();
        if (methods == null || methods.length == 0) return;
        for (Method method : methods) {
            // 遍历所有方法
            JSBridge jsBridge = method.getAnnotation(JSBridge.class);
            // 有注解
            if (jsBridge != null) {
                String action = jsBridge.action();
                IExecutor executor;
                if(jsBridge.isAdditional()){
                    // An additional entry wraps the executor already mapped under the same action,
                    // which may be null if none exists.
                    executor = generateExecutor(jsBridge, method, instance, targetMap.get(action));
                }else {
                    executor = generateExecutor(jsBridge, method, instance);
                }
                if (executor != null)
                    targetMap.put(action, executor);
            }
        }
    }

    private static IExecutor generateExecutor(final JSBridge action, final Method method, final Object instance, final IExecutor preExecutor){
        action.action();
        // Parameter count is read once; with any parameters, jsonParam is passed as the single
        // argument.
        boolean mParamLengthNonZero = method.getParameterTypes().length > 0;
        // Reflection needs setAccessible for non-public methods and for methods declared in
        // non-public classes.
        if(!Modifier.isPublic(method.getModifiers()) || !Modifier.isPublic(method.getDeclaringClass().getModifiers())){
            method.setAccessible(true);
        }
        return (actionName1, jsonParam) -> {
            // The wrapped executor's result is discarded; only this method's result is returned.
            if(preExecutor!=null) preExecutor.action(actionName1, jsonParam);
            Object result = null;
            try {
                if (mParamLengthNonZero) {
                    result = method.invoke(instance, jsonParam);
                } else {
                    result = method.invoke(instance);
                }
            }catch (IllegalAccessException | InvocationTargetException e){
                e.printStackTrace();
            }
            return result;
        };
    }
}
