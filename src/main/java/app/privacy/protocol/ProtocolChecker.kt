/*
 * Starts a protocol check by handing the callback to the data source.
 */
package app.privacy.protocol

class ProtocolChecker(val dataSource: ProtocolDataSource) {
    fun check(callback: ProtocolCallback) {
        dataSource.fetchConfig(callback)
    }
}
