/*
 * Holds an integer rectangle as a top-left corner plus a width and height, with right and bottom
 * derived as left+width and top+height. Containment counts the edges as inside, but intersection
 * needs positive sizes and real overlap, so rectangles that only share an edge don't intersect;
 * intersectRect relies on that test.
 */
package com.nortezo.infra.ui.geom;

public class Rectangle {
	public int left;
	public int top;
	public int width;
	public int height;
	
	public Rectangle(){}
	
	public Rectangle(int i_left,int i_top, int i_width, int i_height){
		setRectangle(i_left, i_top, i_width, i_height);
	}
	
	public Rectangle(Rectangle i_rect){
		setRectangle(i_rect);
	}
	
	public void setRectangle(Rectangle i_rect){
		this.left = i_rect.left;
		this.top = i_rect.top;
		this.width = i_rect.width;
		this.height = i_rect.height;
	}
	public void setRectangle(int left,int top, int width, int height){
		this.left = left;
		this.top = top;
		this.width = width;
		this.height = height;
	}
	
	public int getRight(){
		return left + width;
	}
	
	public int getBottom(){
		return top + height;
	}
	
	@Override
	public String toString(){
		return "left = " + this.left + " top = " + this.top +
		" width = " + this.width + " height = " + this.height;
	}
	
	public boolean contains(Rectangle rect){
		return contains(rect.left,rect.top,rect.width,rect.height);
	}
	
	public boolean contains(int rX,int rY, int rWidth, int rHeight){
		// Edges are inclusive: (0,0,10,10) contains (5,5,5,5) because its right 10 >= 5+5.
		return ((this.left<=rX) && (this.top<=rY) && (this.getRight()>=rX+rWidth) && (this.getBottom()>=rY+rHeight));
	}
	
	public boolean contains(int rX,int rY){
		return ((this.left<=rX) && (this.top<=rY) && (this.getRight()>=rX) && (this.getBottom()>=rY));
	}
	
	public boolean intersects(Rectangle trect){
		return intersects(trect.left,trect.top,trect.width,trect.height);
	}
	
	public boolean intersects(int i_x, int i_y, int i_width, int i_height){
		return intersects(left,top,width,height,i_x,i_y,i_width,i_height);
	}
	
	/**
	 * The first four arguments describe one rectangle and the last four the other; a zero or
	 * negative width or height on either side gives false.
	 */
	public static boolean intersects(int tx, int ty, int tw, int th, 
			int x, int y, int width, int height){
		boolean result = false;
		
		int rw = width;
		int rh = height;
		
		if ((rw > 0 && rh > 0) && (tw > 0 && th > 0)){
			int rx = x;
			int ry = y;
			rw+=rx;
			rh+=ry;
			
			// Overlap is strict: for (0,0,10,10) and (10,0,5,5), rw = 15 > 0 holds, but tRight 10
			// > rx 10 fails, so they don't intersect.
			int tRight = tw + tx;
			int tBottom = th + ty;
			
			// The "< start" terms allow for int overflow of the far edges
			if ((rw < rx || rw > tx) &&
					(rh < ry || rh > ty) &&
					(tRight < tx || tRight > rx) &&
					(tBottom < ty || tBottom > ry)){
				result = true;
			}
			
		}
		return result;
	}
	
	public Rectangle intersectRect(Rectangle r2){
		return intersectRect(r2, new Rectangle());
	}
	
	/**
	 * (0,0,10,10) with (5,5,10,10) gives the larger left and top 5,5 and the smaller right and
	 * bottom 10,10, so returnRect becomes (5,5,5,5); returnRect is written only on overlap.
	 */
	public Rectangle intersectRect(Rectangle r2,Rectangle returnRect){
		Rectangle rectangle;
		
		boolean isIntersect = intersects(r2);
		if (isIntersect){
			int rx = Math.max(left, r2.left);
			int ry = Math.max(top, r2.top);
			int rw = Math.min(getRight(),r2.getRight()) - rx;
			int rh = Math.min(getBottom(),r2.getBottom()) - ry;
			returnRect.setRectangle(rx, ry, rw, rh);
			rectangle = returnRect;
		}else{
			// Without overlap this instance itself is returned, not a copy, so changing the result
			// changes this rectangle.
			rectangle = this;
		}
		
		return rectangle;
	}
}
