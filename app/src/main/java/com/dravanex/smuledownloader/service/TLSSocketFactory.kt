/*
 * Wraps the socket factory of an SSLContext and turns on TLS 1.1 and 1.2 on each socket it
 * returns. Every createSocket overload delegates to the wrapped factory and then passes the result
 * through enableTLS. The constructor builds the trust manager factory, the context and the
 * delegate once. Cipher suites come unchanged from the delegate.
 */
package com.dravanex.smuledownloader.service

import java.net.InetAddress
import java.net.Socket
import java.security.KeyStore
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocket
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

/**
 * An SSLSocketFactory over the platform's default trust manager that enables TLS 1.1 and 1.2 on
 * every socket it makes, since older devices leave them off by default.
 */
class TLSSocketFactory : SSLSocketFactory() {

    /**
     * This is the first X509 trust manager that the context was initialised with, or null when
     * none of them is X509. It is the same instance the sockets use to check servers.
     */
    var trustManager: X509TrustManager? = null
    private val delegate: SSLSocketFactory

    init {
        val trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
        // A null KeyStore makes the factory use the platform's installed CA certificates.
        trustManagerFactory.init(null as KeyStore?)
        trustManager = trustManagerFactory.trustManagers.filterIsInstance<X509TrustManager>().firstOrNull()
        val context = SSLContext.getInstance("TLS")
        // No key managers are given, so no client certificate is offered; a null SecureRandom
        // takes the default source.
        context.init(null, trustManagerFactory.trustManagers, null)
        delegate = context.socketFactory
    }

    override fun getDefaultCipherSuites(): Array<String> = delegate.defaultCipherSuites

    override fun getSupportedCipherSuites(): Array<String> = delegate.supportedCipherSuites

    override fun createSocket(): Socket = enableTLS(delegate.createSocket())

    override fun createSocket(s: Socket, host: String, port: Int, autoClose: Boolean): Socket =
            enableTLS(delegate.createSocket(s, host, port, autoClose))

    override fun createSocket(host: String, port: Int): Socket = enableTLS(delegate.createSocket(host, port))

    override fun createSocket(host: String, port: Int, localHost: InetAddress, localPort: Int): Socket =
            enableTLS(delegate.createSocket(host, port, localHost, localPort))

    override fun createSocket(host: InetAddress, port: Int): Socket = enableTLS(delegate.createSocket(host, port))

    override fun createSocket(address: InetAddress, port: Int, localAddress: InetAddress, localPort: Int): Socket =
            enableTLS(delegate.createSocket(address, port, localAddress, localPort))

    private fun enableTLS(socket: Socket): Socket {
        if (socket is SSLSocket)
            // The array replaces the enabled list rather than adding to it, so only these two
            // versions are enabled on the socket. A plain Socket passes through unchanged.
            socket.enabledProtocols = arrayOf("TLSv1.1", "TLSv1.2")
        return socket
    }
}
