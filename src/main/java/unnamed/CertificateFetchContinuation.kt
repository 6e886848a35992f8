/*
 * Calls the fetcher's suspending fetch with a null argument and returns its result unchanged.
 */
package unnamed

suspend fun CertificateFetchContinuation(owner: HttpFetcher): Any? {
    return owner.fetch(null)
}
