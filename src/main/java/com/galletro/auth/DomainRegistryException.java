/*
 * Signals registry failures such as an unloaded registry or unknown domain.
 */
package com.galletro.auth;

public class DomainRegistryException extends AuthException {
    private static final long serialVersionUID = 1L;
    public DomainRegistryException(String message) {
        super(message);
    }
}
