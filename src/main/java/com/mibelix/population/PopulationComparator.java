/*
 * Orders members by ascending fitness with Double.compare, putting the lowest error first.
 */
package com.mibelix.population;

import java.util.Comparator;

public final class PopulationComparator implements Comparator<PopulationMember> {
	@Override
	public final int compare(PopulationMember obj1, PopulationMember obj2) {
		return Double.compare(obj1.getFitness(), obj2.getFitness());
	}
}
