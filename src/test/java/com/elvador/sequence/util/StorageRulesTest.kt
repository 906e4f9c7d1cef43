/*
 * Checks three storage helpers under Robolectric with a plain Application. A value written through
 * a PreferenceDelegate comes back through a second delegate on the same key, and reading a Double
 * property fails. formatSize sums a folder tree, clearDirectory empties or removes it, and md5
 * gives lowercase hex.
 */
package com.elvador.sequence.util

import android.app.Application
import android.content.Context
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class StorageRulesTest {
    @get:Rule
    val folder = TemporaryFolder()

    private val context: Context get() = RuntimeEnvironment.getApplication()

    @Test
    fun savedSettingsSurviveANewDelegateAndRefuseOtherTypes() {
        var token: String by PreferenceDelegate(context, "token", "")
        token = "abc"
        // A new delegate with the same key reads the stored preference, not its own empty default.
        val again: String by PreferenceDelegate(context, "token", "")
        assertEquals("abc", again)
        // Only reading the Double has to fail; declaring the delegated property must not throw, or
        // the test would stop before runCatching.
        val unsupported: Double by PreferenceDelegate(context, "ratio", 1.0)
        assertEquals("This type can not be saved",
                runCatching { unsupported }.exceptionOrNull()?.message)
    }

    @Test
    fun cacheSizeIsSummedAndClearingKeepsTheCacheFolder() {
        val cache = folder.newFolder("cache")
        cache.resolve("a").writeBytes(ByteArray(1024))
        cache.resolve("sub").mkdirs()
        cache.resolve("sub/b").writeBytes(ByteArray(512))
        // 1024 bytes plus 512 in the subfolder make 1536, expected as 1.5 KB, so files in nested
        // folders are counted.
        assertEquals("1.5 KB", cache.formatSize())
        cache.clearDirectory()
        assertTrue(cache.isDirectory)
        assertEquals("0 B", cache.formatSize())
        cache.clearDirectory(deleteSelf = true)
        assertFalse(cache.exists())
    }

    @Test
    fun passwordIsHashedAsLowerCaseHex() {
        assertEquals("e10adc3949ba59abbe56e057f20f883e", "123456".md5())
    }
}
