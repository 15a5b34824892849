/*
 * Declares no members; ServiceLocator gives CachedInstanceCache an empty anonymous implementation
 * of it.
 */
package com.drabenex.xmediator.core.domain.cache

interface InstanceCachingConfigurationProvider
