/*
 * Holds a UserDao privately and has no behaviour of its own.
 */
package user

import com.melvinia.beacon.internal.data.local.db.UserDao

class ChatUser(private val userDao: UserDao)
