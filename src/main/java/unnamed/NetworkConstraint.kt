package unnamed

// A work constraint on the network; SharedNetworkCallback keeps the ones that it serves.
class NetworkConstraint
