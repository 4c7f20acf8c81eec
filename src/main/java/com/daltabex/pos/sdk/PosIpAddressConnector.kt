package com.daltabex.pos.sdk

import android.net.InetAddresses
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Patterns
import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.IOException
import java.io.InputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.Socket
import java.security.NoSuchAlgorithmException
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import unnamed.CancelableScope

/**
 * Connection to the POS terminal via IP address.
 * @property ipAddress IP address of the POS terminal.
 * @param key POS terminal key for checksum verification.
 */
class PosIpAddressConnector @JvmOverloads @Throws(NoSuchAlgorithmException::class) constructor(private var ipAddress: String, key: String, logger: PosSdkLogger? = null) : PosTerminalConnector<PosIpAddressConnector>(key, logger) {
    private var serverSocket: ServerSocket? = null
    private var transactionJob: Job? = null
    private var timeoutJob: Job? = null
    private var callback: PosIpAddressConnectionCallback? = null
    /**
     * All callback and logger calls are posted here, so they always run on the main thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    private val scope =  CancelableScope.create()

    /**
     * Initialize the IP address connection with a callback.
     * @param callback Callback to handle connection events.
     * @return Current instance of [PosIpAddressConnector].
     */
    fun initialize(callback: PosIpAddressConnectionCallback) : PosIpAddressConnector {
        this.callback = callback
        return this
    }

    override fun release() {
        // The callback is cleared first so that events still posted from cancelled work reach no
        // listener.
        callback = null
        cancelTransactionJob()
        cancelTimeoutJob()
        scope.cancel()
        closeServerSocket()
        super.release()
    }

    /**
     * Send a transaction command with a timeout.
     * @param data Command to send to the POS terminal.
     * @param timeout Timeout for the transaction in milliseconds.
     */
    override fun sendTransaction(data: String, timeout: Long) {
        if (!isValidIpAddress(ipAddress)) {
            val exception = PosConnectorException(PosConnectorException.INVALID_IP_ADDRESS, "Invalid IP address: $ipAddress")
            cancelTimeoutJob()
            handler.post {
                logger?.log(exception)
                callback?.onOperationError(exception)
            }
            return
        }
        // Only one transaction runs at a time. A call made while one is in progress is logged and
        // dropped.
        if (!isIdle()) {
            handler.post {
                logger?.log("Job is still running.")
            }
            return
        }

        // The timeout job is stored before launching, so a cancel right after this call stops it.
        timeoutJob = startTimeoutJob(timeout)
        transactionJob = scope.launch {
            // The timeout starts inside the transaction job, so it covers connecting, writing and
            // waiting for the reply.
            timeoutJob?.start()
            val msg =  if (isCheckSumMsgEnabled) createSignedMessage(data) else data
            if (sendData(msg)) {
                handler.post {
                    logger?.log("Waiting data from IP: $ipAddress (timeout: $timeout ms).")
                    callback?.onWaitingResponseFromPosTerminal()
                }
                receiveResponse()
            } else {
                // reportWriteError has already cancelled the timeout and posted the error, so this
                // only clears the jobs.
                cancelTransactionJob()
                cancelTimeoutJob()
            }
        }
    }

    /**
     * Update the IP address of the POS terminal.
     * @param newIp New IP address.
     * @return Current instance of [PosIpAddressConnector].
     */
    fun updateIpAddress(newIp: String) : PosIpAddressConnector {
        this.ipAddress = newIp
        return this
    }

    /**
     * Cancel waiting for a response from the POS terminal.
     * @return Current instance of [PosIpAddressConnector].
     */
    override fun cancelWaitingPosTerminal() : PosIpAddressConnector {
        cancelTransactionJob()
        cancelTimeoutJob()
        closeServerSocket()
        return this
    }

    private fun isIdle() = transactionJob == null || transactionJob?.isCompleted == true

    private fun startTimeoutJob(timeout: Long) = scope.launch (start = CoroutineStart.LAZY) {
        withTimeout(timeout) {
            val job = coroutineContext[Job]
            job?.invokeOnCompletion {
                if (it is TimeoutCancellationException) {
                    handler.post {
                        logger?.log("Operation timeout!")
                        callback?.onOperationTimeOut()
                    }
                    cancelTransactionJob()
                    closeServerSocket()
                }
            }
            // Spins until withTimeout cancels it; only that path completes with
            // TimeoutCancellationException, so cancelTimeoutJob() ends the job without reporting a
            // timeout.
            while (this.isActive) {}
        }

    }

    private fun sendData(command: String): Boolean {
        try {
            handler.post { logger?.log("Connecting to $ipAddress") }
            // The command goes out on port 9002 with a 10-second connect timeout. The socket is
            // closed after writing, and the reply comes back over a separate inbound connection on
            // port 9005.
            Socket().use { socket ->
                socket.connect(InetSocketAddress(ipAddress, 9002), 10_000)
                DataOutputStream(socket.getOutputStream()).use { stream ->
                    stream.writeBytes(command)
                    stream.flush()
                }
            }
            handler.post { logger?.log("Write data: $command") }
            return true
        } catch (e: IOException) {
            reportWriteError(e)
        } catch (e: Exception) {
            reportWriteError(e)
        }
        return false
    }

    private fun reportWriteError(throwable: Throwable) {
        cancelTimeoutJob()
        val exception = PosConnectorException(PosConnectorException.WRITE_SOCKET_ERROR, "Unable to write data.", throwable)
        handler.post {
            logger?.log(exception)
            callback?.onOperationError(exception)
        }
    }


    /** Waits up to 4 seconds for data
     * - Response OK               : passed on as is
     * - Response Hash+JSON        : hash before '{' is verified, JSON passed on or hash error reported
     * - Read failure              : read error reported
     */
    private suspend fun receiveResponse() {
        withContext(Dispatchers.IO) {
            // Only one listener at a time. If a bound, open server socket already exists, this
            // call returns without reading.
            if (!isServerSocketUnavailable()) return@withContext
            var clientSocket: Socket? = null
            try {
                serverSocket = openServerSocket(9005)
                val socket = serverSocket ?: return@withContext
                clientSocket = acceptFromTerminal(socket)
                val reader = DataInputStream(clientSocket.getInputStream())
                var counter = 1
                // counter starts at 1 and is incremented before the check, so the loop breaks
                // after 4 one-second delays: up to 4 seconds of waiting.
                while (reader.available() == 0) { delay(1_000) ; if (++counter == 5) break } // wait up to 4 seconds
                // Once data has arrived, the reply is read until the terminal closes its side, so a
                // reply in several pieces is read whole; if none arrived in time, message is "".
                val buffer = if (reader.available() > 0) reader.readBytes() else ByteArray(0)
                val message = if (buffer.isNotEmpty()) String(buffer, Charsets.UTF_8).trimIndent() else ""
                handler.post { logger?.log("Received data: $message") }
                if (message == CONNECTION_OK) {
                    cancelTimeoutJob()
                    handler.post { callback?.onReceivedResponseFromPosTerminal(message) }
                    closeStream(reader)
                } else {
                    // The hash is everything before the first '{' with '@' removed, e.g.
                    // "ab12@{"x":1}" gives hash "ab12" and data "{"x":1}". Without a '{', data is
                    // "{" followed by the whole message.
                    val hash = message.substringBefore('{').replace("@","")
                    val data = "{" + message.trimIndent().substringAfter('{')
                    if (isValidSignature(hash, data)) {
                        cancelTimeoutJob()
                        handler.post { callback?.onReceivedResponseFromPosTerminal(data) }
                    } else {
                        cancelTimeoutJob()
                        val exception = PosConnectorException(PosConnectorException.INVALID_HASH, "Invalid hash.")
                        handler.post {
                            logger?.log(exception)
                            callback?.onOperationError(exception)
                        }
                    }
                    closeStream(reader)
                }
            } catch (e: IOException) {
                // Cancelling closes the server socket, which makes accept() throw. After a cancel
                // or timeout, isActive is false, so no read error is reported.
                if (isActive) reportReadError(e)
            } catch (e: Exception) {
                if (isActive) reportReadError(e)
            } finally {
                try {
                    clientSocket?.close()
                } catch (e: IOException) { }
                closeServerSocket()
            }
        }
    }

    private fun acceptFromTerminal(socket: ServerSocket): Socket {
        val terminal = InetAddress.getByName(ipAddress)
        while (true) {
            val client = socket.accept()
            // Connections from any address other than the terminal's are closed and ignored.
            // accept() blocks until the terminal connects or the server socket is closed.
            if (client.inetAddress == terminal) return client
            try {
                client.close()
            } catch (e: IOException) { }
        }
    }

    private fun closeStream(reader: InputStream) {
        try {
            reader.close()
        } catch (e: IOException) { }
    }

    private fun openServerSocket(port: Int): ServerSocket? {
        try {
            if (serverSocket == null || serverSocket!!.isClosed) {
                // reuseAddress is set before binding so port 9005 can be bound again soon after
                // the previous listener closed.
                serverSocket = ServerSocket().apply { reuseAddress = true }
            }
            serverSocket?.bind(InetSocketAddress(port))
        } catch (e: IOException) {
            reportConnectionError(e)
            closeServerSocket()
        } catch (e: Exception) {
            reportConnectionError(e)
            closeServerSocket()
        }
        return serverSocket
    }

    private fun reportConnectionError(throwable: Throwable) {
        cancelTimeoutJob()
        val exception = PosConnectorException(PosConnectorException.OPEN_SOCKET_ERROR, "Connection error.", throwable)
        handler.post {
            logger?.log(exception)
            callback?.onOperationError(exception)
        }
    }

    private fun reportReadError(throwable: Throwable) {
        cancelTimeoutJob()
        val exception = PosConnectorException(PosConnectorException.READ_SOCKET_ERROR, "Unable to read data.", throwable)
        handler.post {
            logger?.log(exception)
            callback?.onOperationError(exception)
        }
    }

    private fun isServerSocketUnavailable() = serverSocket == null || serverSocket!!.isClosed || !serverSocket!!.isBound

    private fun cancelTransactionJob() {
        transactionJob?.cancel()
        transactionJob = null
    }

    private fun cancelTimeoutJob() {
        timeoutJob?.cancel()
        timeoutJob = null
    }

    private fun closeServerSocket() {
        try {
            serverSocket?.close()
            // The reference is cleared only if close() did not throw.
            serverSocket = null
        } catch (e: Exception) { }
    }

    companion object {
        /**
         * Checks if the provided string is a valid IP address.
         * @param ip String to check.
         * @return True if the string is a valid IP address, false otherwise.
         */
        fun isValidIpAddress(ip: String) =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) InetAddresses.isNumericAddress(ip)
            else Patterns.IP_ADDRESS.matcher(ip).matches()
    }
}
