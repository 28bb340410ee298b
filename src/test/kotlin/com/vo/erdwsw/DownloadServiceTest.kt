/*
 * Drives DownloadService under Robolectric against a local asset server. Each test sets the
 * server's failure switches (failCatalog, emptyCatalog, failZips, corruptZips), and setUp clears
 * them. Results are read back from Realm: rows() copies the private fields of the avatar, bg and
 * live tables into Row, and runUntil alternates short real sleeps with stepped time until a
 * condition holds. startService only creates the service and steps 1 s. A test may call it more
 * than once to model a later sync.
 */
package com.vo.erdwsw

import assetserver.AssetServer
import com.faceunity.utils.FileUtils
import com.vo.erdwsw.TestSupport.advance
import com.vo.erdwsw.base.data.model.AnimojiBgRealm
import com.vo.erdwsw.base.data.model.AvatarRealm
import com.vo.erdwsw.base.data.model.LivePhotoRealm
import com.vo.erdwsw.base.utils.ApiAwaKey
import com.vo.erdwsw.base.utils.RealmUtil
import com.vo.erdwsw.base.utils.createOrUpdate
import com.vo.erdwsw.base.utils.findAll
import com.vo.erdwsw.splash.OpenAccessActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.PrintStream

/** Catalog sync by DownloadService against the asset server stand-in. */
@RunWith(RobolectricTestRunner::class)
class DownloadServiceTest {
    companion object {
        // ServiceCreator reads asset.base.url once, so one server serves every test here.
        val server: AssetServer by lazy {
            AssetServer.start(0).also { System.setProperty("asset.base.url", it.baseUrl()) }
        }
    }

    /**
     * folder is the tables key and names the cache subfolder; local is local_url and zip is
     * zipfolder, each read as "" when null.
     */
    private class Row(val folder: String, val id: String, val name: String, val local: String, val zip: String)

    /**
     * The map's order fixes the order of rows(): avatar 101–103, then bg 301–302, then live
     * 201–202, as the first test expects.
     */
    private val tables = mapOf("avatar" to AvatarRealm::class.java, "bg" to AnimojiBgRealm::class.java,
        "live" to LivePhotoRealm::class.java)
    private val cache get() = FileUtils.getExternalCacheDir(TestSupport.app).absolutePath

    @Before fun setUp() {
        TestSupport.controlRxTime()
        server.failCatalog = false
        server.emptyCatalog = false
        server.failZips.clear()
        server.corruptZips.clear()
    }

    @After fun tearDown() = TestSupport.reset()

    private fun rows(): List<Row> = tables.flatMap { (folder, cls) ->
        RealmUtil.instant().findAll(cls).map { r ->
            fun f(name: String) = cls.getDeclaredField(name).let { it.isAccessible = true; it.get(r) as String? ?: "" }
            Row(folder, f("res_id"), f("res_name"), f("local_url"), f("zipfolder"))
        }
    }

    private fun row(id: String) = rows().single { it.id == id }

    /** Steps Rx time and the main looper while OkHttp answers, until [done] or 10 s pass. */
    private fun runUntil(done: () -> Boolean) {
        // The limit is wall time, not stepped time, so a stuck sync fails the test instead of
        // hanging it.
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            Thread.sleep(5)
            advance(100)
        }
    }

    /**
     * Synced means exactly the seven catalog rows, each with a local_url.
     */
    private fun allSynced() = rows().let { r -> r.size == 7 && r.all { it.local != "" } }

    private fun startService() {
        Robolectric.buildService(DownloadService::class.java).create()
        advance(1000)
    }

    @Test
    fun serviceStartedFromPermissionScreenDownloadsAndUnzipsEveryRow() {
        TestSupport.grantAll()
        Robolectric.buildActivity(OpenAccessActivity::class.java).setup()
        val intent = shadowOf(TestSupport.app).nextStartedService
        assertEquals(DownloadService::class.java.name, intent.component!!.className)
        // Passing the recorded intent and calling startCommand runs the service the way the
        // permission screen launched it.
        Robolectric.buildService(DownloadService::class.java, intent).create().startCommand(0, 1)
        advance(1000)
        runUntil(::allSynced)
        assertEquals(listOf("101", "102", "103", "301", "302", "201", "202"), rows().map { it.id })
        for (r in rows()) {
            // For row 101 in avatar, local_url is <cache>/avatar/101.zip and zipfolder is
            // <cache>/avatar/101/, holding name.bundle, name.json and name.png.
            assertEquals("$cache/${r.folder}/${r.id}.zip", r.local)
            assertEquals("$cache/${r.folder}/${r.id}/", r.zip)
            for (ext in listOf("bundle", "json", "png")) assertTrue(File(r.zip, "${r.name}.$ext").isFile)
        }
    }

    @Test
    fun catalogDecodeIsBase64ThenXorWithTheKeyInTurn() {
        assertEquals("""[{"c_name":"Avatar","c_display_name":"Café"}]""", ApiAwaKey.mojidecode(
            "MOJI_DECODE_KEY_PLACEHOLDER", "FjRoKgAqJC4qZn99CjM4KzE+Y29nKxAoLTYiIS4zFjElKCZtfmccKiOa9nIxHA=="))
    }

    @Test
    fun failedDownloadsWaitForTheNextSyncWhileTheQueueGoesOnAndBadZipIsMarked() {
        // The first pending row's zip is not on the server (404); 101's download breaks off.
        RealmUtil.instant().createOrUpdate(AvatarRealm().apply {
            // Row 999 is not in the catalog and its zip URL answers 404; zipfolder "0" is its
            // starting value.
            res_id = "999"; res_name = "gone"; download_url = "${server.baseUrl()}zip/999.zip"; local_url = ""; zipfolder = "0"
        })
        server.failZips += "101"
        server.corruptZips += "302"
        startService()
        // Eight rows exist. Six downloads is every row but 999 and 101, and the extra steps after
        // it let the queue finish.
        runUntil { rows().count { it.local != "" } >= 6 }
        repeat(10) { Thread.sleep(5); advance(100) }
        assertEquals(listOf("", ""), listOf(row("999").local, row("101").local))
        assertFalse("an error page is not stored as the zip", File("$cache/avatar/999.zip").exists())
        assertEquals("$cache/bg/302.zip", row("302").local)
        // A zip that downloads but will not unzip keeps its local path, with zipfolder set to "1".
        assertEquals("1", row("302").zip)
        server.failZips.clear()
        // The second sync retries 101 once the server serves it again; 999 still gets 404 and
        // stays empty.
        startService()
        runUntil { row("101").local != "" }
        assertEquals("$cache/avatar/101/", row("101").zip)
        assertEquals("", row("999").local)
    }

    @Test
    fun destroyedServiceStopsItsQueueAndClosesItsRealm() {
        val service = Robolectric.buildService(DownloadService::class.java).create()
        advance(1000)
        runUntil { rows().any { it.local != "" } }
        // Destroyed after the first download. The 40 further steps (4 s of stepped time) must not
        // change any local_url.
        service.destroy()
        val stored = rows().map { it.local }
        repeat(40) { Thread.sleep(5); advance(100) }
        assertEquals(stored, rows().map { it.local })
        assertTrue(service.get().realm.isClosed)
    }

    @Test
    fun failedOrEmptyCatalogStoresNothingAndALaterSyncKeepsExistingRows() {
        RealmUtil.instant().createOrUpdate(AvatarRealm().apply {
            res_id = "101"; res_name = "kept"; local_url = "/kept.zip"; zipfolder = "/kept/"
        })
        // A failed catalog request must leave the single existing row alone.
        server.failCatalog = true
        startService()
        repeat(20) { Thread.sleep(5); advance(100) }
        server.failCatalog = false
        server.emptyCatalog = true
        // Off a device Retrofit prints what its callback throws (on a device the app would crash).
        val err = ByteArrayOutputStream()
        val stderr = System.err
        // stderr is swapped so an exception thrown in the callback lands in err; finally restores
        // it so later output is not lost.
        System.setErr(PrintStream(err, true))
        try {
            startService()
            repeat(20) { Thread.sleep(5); advance(100) }
        } finally {
            System.setErr(stderr)
        }
        assertFalse(err.toString(), err.toString().contains("Exception"))
        assertEquals(listOf("101"), rows().map { it.id })
        server.emptyCatalog = false
        startService()
        runUntil(::allSynced)
        val kept = row("101")
        // The later sync leaves an existing id's fields as they were and does not download its zip
        // again.
        assertEquals(listOf("kept", "/kept.zip", "/kept/"), listOf(kept.name, kept.local, kept.zip))
        assertFalse(File("$cache/avatar/101.zip").exists())
    }
}
