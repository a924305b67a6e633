package com.miretra.foundation.layering;

import com.miretra.foundation.dependency.ViewNode;

import java.util.ArrayList;
import java.util.List;

/**
 * Label-only group: it has no filters, no pattern and no node.
 */
public class LayerGroup implements LayerUtils {
	
	private final String label;
	private final List<Object> members;
	
	public LayerGroup(String label){
		this.label = label;
		this.members = new ArrayList<Object>();
	}
	
	@java.lang.Override
	public ArrayList<NodeFilter> getFilters(LayeringParameters params){
		return new ArrayList<NodeFilter>();
	}
	
	@java.lang.Override
	public boolean isNodeBased() {
		return false;
	}
	
	@java.lang.Override
	public Object getItems() {
		// Items and members are the same list.
		return members;
	}

	@java.lang.Override
	public Object getMembers() {
		return members;
	}

	@java.lang.Override
	public String getPattern() {
		return null;
	}
	
	@java.lang.Override
	public ViewNode getNode() {
		return null;
	}
	
	public String getLabel(){
		return label;
	}
	
	@java.lang.Override
	public String toString(){
		return label;
	}
	
	@java.lang.Override
	public boolean equals(Object obj) {
		// Needs an equal label and the same non-zero member count, with each member found in the
		// other group. Two distinct empty groups are never equal; a group always equals itself.
		if(this == obj) return true;
		if(obj instanceof LayerGroup && label.equals(((LayerGroup)obj).label)){
			LayerGroup grp = (LayerGroup) obj;
			if(members.size() > 0 && members.size() == grp.members.size()){
				for(int i=0; i< members.size(); i++){
					if(!grp.members.contains(members.get(i))) return false;
				}
				return true;
			}
		}
		return false;
	}

}
