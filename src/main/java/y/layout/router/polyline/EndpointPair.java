/*
 * Value key for two candidate groups; CrossingCostPenalty uses it so that routing infos sharing an
 * equal pair are counted only once.
 */
package y.layout.router.polyline;

/**
 * Pair of candidate groups that is compared by value.
 */
class EndpointPair {
  private CandidateGroup first;
  private CandidateGroup second;

  EndpointPair(CandidateGroup first, CandidateGroup second) {
    this.first = first;
    this.second = second;
  }

  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof EndpointPair)) {
      return false;
    }
    final EndpointPair endpointPair = (EndpointPair) o;
    // A pair with a null member equals only itself, and hashCode then uses the identity hash for
    // that member.
    return (first != null && second != null
        && endpointPair.first != null && endpointPair.second != null
        && first.equals(endpointPair.first)
        && second.equals(endpointPair.second));

  }

  public int hashCode() {
    return 31 * (first != null ? first.hashCode() : super.hashCode()) +
           (second != null ? second.hashCode() : super.hashCode());
  }
}
