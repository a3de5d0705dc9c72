/*
 * Declares no methods; ModuleFactory implements it and adds createModule itself.
 */
package app.core;

public interface ModuleProvider {
}
