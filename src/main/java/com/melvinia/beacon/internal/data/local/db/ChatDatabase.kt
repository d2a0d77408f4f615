/*
 * Local SQLite store for chat, with one queries object per table group and one DAO per queries
 * object: users, events, envelopes, attachments and unfurled media. The queries objects keep a
 * reference to this helper. SQLiteOpenHelper opens beacon_chat.db lazily, on the first
 * getReadableDatabase or getWritableDatabase call.
 */
package com.melvinia.beacon.internal.data.local.db

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/** The chat's local store; opened on first use. */
class ChatDatabase(context: Context) : SQLiteOpenHelper(context, "beacon_chat.db", null, 1) {

    /**
     * These are built in the constructor, each passing this helper, so they exist before any
     * database is opened.
     */
    val usersQueries = UsersQueries(this)
    val chatEventQueries = ChatEventQueries(this)
    val chatEnvelopeQueries = ChatEnvelopeQueries(this)
    val chatAttachmentQueries = ChatAttachmentQueries(this)
    val unfurledMediaQueries = UnfurledMediaQueries(this)

    override fun onCreate(db: SQLiteDatabase) {}

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}
}

class UsersQueries(private val database: ChatDatabase)
class ChatEventQueries(private val database: ChatDatabase)
class ChatEnvelopeQueries(private val database: ChatDatabase)
class ChatAttachmentQueries(private val database: ChatDatabase)
class UnfurledMediaQueries(private val database: ChatDatabase)

class UserDao(private val queries: UsersQueries)
class ChatEventDao(private val queries: ChatEventQueries)
class ChatEnvelopeDAO(private val queries: ChatEnvelopeQueries)
class AttachmentDao(private val queries: ChatAttachmentQueries)
class UnfurledMediaDao(private val queries: UnfurledMediaQueries)
