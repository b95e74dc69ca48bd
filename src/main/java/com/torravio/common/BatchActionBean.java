package com.torravio.common;

/**
 * An action registered for an account in an end-of-day batch (a row of tcuentasbatchprocesar): the
 * processing commands receive the account's actions by process code.
 */
public interface BatchActionBean {
}
