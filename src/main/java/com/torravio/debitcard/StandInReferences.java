/*
 * Keeps a static map of reference keys so that a command runs only once per key at a time. execute
 * claims a key, and removeReference releases it and wakes threads waiting on its value. lockMap
 * and freeMap wrap wait and notifyAll on a given monitor, and the wait lasts at most 200 seconds.
 */
package com.torravio.debitcard;

import com.torravio.common.logger.TorravioLogger;

import java.util.HashMap;
import java.util.Map;

/**
 * Clase para evitar la ejecucion de comandos cuando la clave
 * referencia es igual.
 *
 */
public class StandInReferences {

    /**
     * Created lazily on the first claim; each key maps to itself, so the stored value is the same
     * String used as the monitor object.
     */
    private static Map<String, Object> referencias = null;

    
    private static boolean validateReference(String referencia) {

        if (referencias == null)
            referencias = new HashMap<String, Object>();
        
        // True only for the first claim of a key; a duplicate claim gets false until the key is
        // removed.
        boolean isExecute = !referencias.containsKey(referencia);
        if (isExecute)
            referencias.put(referencia, referencia);
        return isExecute;
    }
    
    
    public static Object obtainObjectReference(String reference) {
        Object obj = null;
        if (referencias != null)
            obj = referencias.get(reference);
        return obj;
    }
    
    
    public static void lockMap(Object obj) throws InterruptedException {
        synchronized (obj) {
            // Waits at most 200000 ms; wait requires holding the monitor, hence the synchronized
            // block.
            obj.wait(200000);
        }
    }
    
    
    public static void freeMap(Object obj) throws InterruptedException {
        synchronized (obj) {
            obj.notifyAll();
        }
    }
    
    
    public static boolean execute(String referencia) {
        synchronized (StandInReferences.class) {
            return validateReference(referencia);
        }
    }

   
    public static void removeReference(String reference) {
        if (referencias != null) {
            // Fetched before removal, because after remove the map no longer yields the monitor to
            // notify.
            Object obj = obtainObjectReference(reference);
             try {
                referencias.remove(reference);
                freeMap(obj);
            } catch (Exception e) {
                // Reached, for example, when the key was never claimed: obj is then null and
                // synchronizing on it throws NullPointerException.
                TorravioLogger.getLogger().info("\n\n\n\nNo existe bloqueo");
            } 
        }
    }
    
}
