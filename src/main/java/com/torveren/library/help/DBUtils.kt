/*
 * Reads firmware records from a read-only SQLite file, found either at a path stored through
 * setPath or at a path passed with the call. Each public method opens its own connection through
 * one of the two openDB overloads. It runs a query whose SQL comes from a string resource or names
 * the dbversion table, copies the rows into plain values, and closes the connection in a finally
 * block. The lookups without a path argument depend on setPath having been called first; until
 * then they return null or an empty list. Query failures are printed, and the values gathered so
 * far are returned instead of being thrown.
 */
package com.torveren.library.help

import android.database.sqlite.SQLiteDatabase
import com.blankj.utilcode.util.Utils
import com.miderex.jni.Util
import com.torveren.library.R
import com.torveren.library.bean.Firmwares
import com.torveren.library.ext.logD
import com.torveren.library.ext.logE

object DBUtils {

    /**
     * Stays empty until setPath runs, and openDB() treats an empty path as no database and returns
     * null.
     */
    private var dbPath = ""

    private fun openDB(): SQLiteDatabase? {
        SQLiteDatabase.releaseMemory()
        if (dbPath.isEmpty()) return null
        return try {
            // The file is opened read-only and without localized collators, so these methods can
            // only query it; a failed open is logged and reported as null rather than thrown.
            SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READONLY or SQLiteDatabase.NO_LOCALIZED_COLLATORS)
        } catch (e: Exception) {
            "打开数据库失败".logD()
            e.message?.logE()
            null
        }
    }

    /**
     * Returns null when no path is set or the file cannot be opened, but an empty or partial list
     * when the query itself fails, so callers can tell the two cases apart.
     */
    fun getFirmwares(): List<Firmwares>? {
        val list = mutableListOf<Firmwares>()
        val sqLiteDatabase = openDB() ?: return null
        return try {
            val rawQuery =
                sqLiteDatabase.rawQuery(Utils.getApp().getString(R.string.sql), null)
            // moveToFirst is false on an empty result, so the do-while body only runs once a first
            // row exists.
            if (rawQuery.moveToFirst() && rawQuery.count > 0) {
                do {
                    val title = rawQuery.getString(rawQuery.getColumnIndex("title"))
                    val name = rawQuery.getString(rawQuery.getColumnIndex("name"))
                    val version = rawQuery.getString(rawQuery.getColumnIndex("version"))
                    val bootloader_version =
                        rawQuery.getString(rawQuery.getColumnIndex("bootloader_version"))
                    list.add(Firmwares(title, name, version, bootloader_version))
                } while (rawQuery.moveToNext())
            }
            rawQuery.close()
            list
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            list
        } finally {
            // Runs on success and on failure alike, so the connection opened above is closed
            // before every return that follows the open.
            sqLiteDatabase.close()
        }

    }

    fun setPath(path: String) {
        this.dbPath = path
    }

    /**
     * Uses its own path argument instead of dbPath, so it can inspect a file before setPath is
     * called. Each dbversion row overwrites version, so rows holding "a" then "b" give "b"; an
     * unopened file or an empty table gives an empty string.
     */
    fun checkVersion(path: String): String {
        val sqLiteDatabase = openDB(path) ?: return ""
        var version = ""
        return try {
            val rawQuery = sqLiteDatabase.query("dbversion",null,null,null,null,null,null)
            if (rawQuery.count > 0) {
                while (rawQuery.moveToNext()) {
                    val name = rawQuery.getString(rawQuery.getColumnIndex("name"))
                    version = name
                }
            }
            rawQuery.close()
            version
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            version
        } finally {
            sqLiteDatabase.close()
        }
    }

    private fun openDB(path: String): SQLiteDatabase? {
        SQLiteDatabase.releaseMemory()
        if (path.isEmpty()) return null
        return try {
            SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY or SQLiteDatabase.NO_LOCALIZED_COLLATORS)
        } catch (e: Exception) {
            "打开数据库失败".logD()
            e.message?.logE()
            null
        }
    }

    /**
     * Runs the same query and row mapping as getFirmwares(), but on the given path, and returns an
     * empty list instead of null when the file cannot be opened.
     */
    fun getFirmwares(path: String): List<Firmwares> {
        val list = arrayListOf<Firmwares>()
        val sqLiteDatabase = openDB(path) ?: return list
        return try {
            val rawQuery = sqLiteDatabase.rawQuery(Utils.getApp().getString(R.string.sql), arrayOf())
            if (rawQuery.moveToFirst() && rawQuery.count > 0) {
                do {
                    val title = rawQuery.getString(rawQuery.getColumnIndex("title"))
                    val name = rawQuery.getString(rawQuery.getColumnIndex("name"))
                    val version = rawQuery.getString(rawQuery.getColumnIndex("version"))
                    val bootloader_version =
                        rawQuery.getString(rawQuery.getColumnIndex("bootloader_version"))
                    list.add(Firmwares(title, name, version, bootloader_version))
                } while (rawQuery.moveToNext())
            }
            rawQuery.close()
            list
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            list
        } finally {
            sqLiteDatabase.close()
        }

    }
    /**
     * Binds hardware and then firmware to the resource query. Only a result of exactly one row is
     * used, so zero or two matching rows both give null. That row's version text and bootloader
     * blob go to Util.parse, and its result is returned unchanged.
     */
    fun getFirmware(hardware: String, firmware: String): Array<ByteArray>? {
        val sqLiteDatabase = openDB() ?: return null
        var firmwares: Array<ByteArray>? = null
        return try {
            val rawQuery = sqLiteDatabase.rawQuery(Utils.getApp().getString(R.string.sql3), arrayOf(hardware,firmware))
            if (rawQuery.moveToFirst() && rawQuery.count == 1) {
                val bootloaderVersion = rawQuery.getString(rawQuery.getColumnIndex("version"))
                val bootloader = rawQuery.getBlob(rawQuery.getColumnIndex("bootloader"))
                firmwares = Util.parse(bootloader, bootloaderVersion, ByteArray(1))
            }
            rawQuery.close()
            firmwares
        } catch (e: Exception) {
            e.printStackTrace()
            firmwares
        } finally {
            sqLiteDatabase.close()
        }
    }
    /**
     * Collects the version column of every row the resource query returns for the bound hardware
     * value, in cursor order.
     */
    fun getFirmwareVersion(hardware: String): List<String> {
        val list = mutableListOf<String>()
        val sqLiteDatabase = openDB() ?: return list
        return try {
            val rawQuery = sqLiteDatabase.rawQuery(Utils.getApp().getString(R.string.sql2), arrayOf(hardware))
            if (rawQuery.count > 0) {
                // The cursor starts before the first row, so moveToNext visits each row exactly
                // once.
                while (rawQuery.moveToNext()) {
                    val version = rawQuery.getString(rawQuery.getColumnIndex("version"))
                    list.add(version)
                }
            }
            rawQuery.close()
            list
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            list
        } finally {
            sqLiteDatabase.close()
        }
    }

}
