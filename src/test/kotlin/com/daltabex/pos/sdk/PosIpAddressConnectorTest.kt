/*
 * Tests PosIpAddressConnector against a terminal played on the loopback interface. The connector
 * sends its command to port 9002, and the terminal answers by connecting back to port 9005. Every
 * callback appends a line to events, so each test can assert the exact order of waiting, reply,
 * error and timeout reports. Each test starts the terminal first, so port 9002 is bound before
 * sendTransaction, and then polls with waitUntil. Signed messages are "@", then the upper-case MD5
 * hex of json plus key, then the json.
 */
package com.daltabex.pos.sdk

import com.system.khchange.waitUntil
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.Socket
import java.security.MessageDigest
import java.util.concurrent.Executors
import java.util.concurrent.Future
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import unnamed.CancelableScope

@RunWith(RobolectricTestRunner::class)
class PosIpAddressConnectorTest {
    private val request = """{"AMOUNT":"1.00"}"""
    private val reply = """{"STATUS":"APPROVED"}"""
    /**
     * Tests compare the whole list, so any extra callback, such as a timeout after a reply, fails
     * them.
     */
    private val events = mutableListOf<String>()
    private val connector = PosIpAddressConnector("127.0.0.1", "KEY").initialize(object : PosIpAddressConnectionCallback {
        override fun onOperationError(error: Throwable) { events.add(error.toString()) }
        override fun onOperationTimeOut() { events.add("timeout") }
        override fun onReceivedResponseFromPosTerminal(data: String) { events.add("reply $data") }
        override fun onWaitingResponseFromPosTerminal() { events.add("waiting") }
    })
    private val terminalThread = Executors.newSingleThreadExecutor()

    @After
    fun release() {
        // Runs after every test, pass or fail, so the connector and the terminal thread are let go
        // before the next test binds the same ports.
        connector.release()
        terminalThread.shutdownNow()
    }

    private fun signed(json: String, key: String): String {
        // MD5 always gives 16 bytes, so the prefix is 32 hex digits. Signing the 17-character
        // request gives 1 + 32 + 17 = 50 characters.
        val hash = MessageDigest.getInstance("MD5").digest((json + key).toByteArray())
        return "@" + hash.joinToString("") { "%02X".format(it) } + json
    }

    /**
     * A terminal on this machine: takes the command on port 9002, answers by connecting to port 9005,
     * in two pieces pauseMs apart, and closes its side.
     */
    private fun terminal(answer: String?, pauseMs: Long = 0): Future<String> {
        // reuseAddress lets the next test bind port 9002 again straight after this test closes it.
        val server = ServerSocket().apply { reuseAddress = true; bind(InetSocketAddress("127.0.0.1", 9002)) }
        return terminalThread.submit<String> {
            // readBytes returns only at end of stream, so the command is read once the connector
            // closes or shuts down its output. The server socket is then closed after this one
            // client.
            val command = server.use { it.accept().use { client -> String(client.getInputStream().readBytes()) } }
            // A null answer means the terminal never calls back, which gives the timeout and
            // cancel tests their silence.
            while (answer != null) {
                try {
                    Socket("127.0.0.1", 9005).use { back ->
                        back.getOutputStream().write(answer.take(answer.length / 2).toByteArray())
                        // The pause between the two halves checks that the connector keeps reading
                        // until the terminal's end closes, rather than acting on the first piece.
                        Thread.sleep(pauseMs)
                        back.getOutputStream().write(answer.drop(answer.length / 2).toByteArray())
                        back.shutdownOutput()
                        // After shutdownOutput, this read blocks until the connector closes its
                        // side, so the socket is not torn down under it.
                        back.getInputStream().read()
                    }
                    break
                } catch (notYetListening: java.net.ConnectException) {
                    // Connection refused means the connector's listener on 9005 is not up yet, so
                    // the terminal retries every 50 ms.
                    Thread.sleep(50)
                }
            }
            command
        }
    }

    @Test
    fun signedCommandGoesOutAndTheSignedReplyComesBack() {
        connector.updateKey("NEW_KEY")
        // The reply is signed with the new key, so it verifies only if updateKey also changed the
        // checking side.
        val command = terminal(signed(reply, "NEW_KEY"), 1500)

        connector.sendTransaction(request, 10_000)

        waitUntil(8000) { events.contains("reply $reply") }
        assertEquals(signed(request, "NEW_KEY"), command.get())
        // The reply is passed on as the bare JSON, and no timeout follows, even though it came in
        // two pieces.
        assertEquals(listOf("waiting", "reply $reply"), events)
    }

    @Test
    fun okIsPassedOnAsItIsAndTheChecksumCanBeTurnedOff() {
        val command = terminal("OK")

        connector.setCheckSumEnabled(false).sendTransaction(request, 10_000)

        waitUntil(8000) { events.contains("reply OK") }
        // With the checksum off, the command leaves as the plain JSON and the unsigned "OK" is
        // still passed on.
        assertEquals(request, command.get())
    }

    @Test
    fun badHashInvalidAddressFailedWriteAndNoAnswer() {
        // These 32 hex digits do not match the reply plus key, so error 10 is reported.
        terminal("@0123456789ABCDEF0123456789ABCDEF$reply")
        connector.sendTransaction(request, 10_000)
        waitUntil(8000) { events.lastOrNull() == "Error code: 10. Invalid hash." }

        // 300 exceeds 255, so the address is refused with error 9 naming it.
        connector.updateIpAddress("300.1.2.3").sendTransaction(request, 10_000)
        waitUntil { events.lastOrNull() == "Error code: 9. Invalid IP address: 300.1.2.3" }

        // The last terminal closed its server after one command, so the send fails with error 7
        // wrapping a ConnectException.
        connector.updateIpAddress(InetAddress.getLoopbackAddress().hostAddress!!).sendTransaction(request, 10_000)
        waitUntil { events.lastOrNull()?.startsWith("Error code: 7. Unable to write data. Error: java.net.ConnectException") == true }

        terminal(null)
        connector.sendTransaction(request, 1_000)
        waitUntil { events.lastOrNull() == "timeout" }
    }

    @Test
    fun cancelStopsTheWaitWithoutTimeoutOrError() {
        terminal(null)
        connector.sendTransaction(request, 1_500)
        waitUntil { events == listOf("waiting") }

        connector.cancelWaitingPosTerminal()

        // The test waits 2.5 s, past the 1.5 s timeout, to show that cancelling also stopped the
        // timer.
        val end = System.currentTimeMillis() + 2_500
        waitUntil { System.currentTimeMillis() > end }
        assertEquals(listOf("waiting"), events)
        // Port 9005 binds again only if the cancelled wait released its listener.
        assertTrue(ServerSocket().apply { reuseAddress = true }.use { it.bind(InetSocketAddress(9005)); it.isBound })
    }

    @Test
    fun cancelledScopeStopsWhatItLaunched() {
        val scope = CancelableScope.create()
        val launched = scope.launch { delay(60_000) }

        scope.cancel()

        assertTrue(launched.isCancelled)
    }
}
