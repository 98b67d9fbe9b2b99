/*
 * Stand-in for the legacy deployment manager's cache of what an import has read (the hooks here
 * read nothing from it).
 */
package com.thortech.xl.ddm.engine.repository.intf;

public interface ICache {
}
