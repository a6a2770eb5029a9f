package unnamed;

class Resolution{
    public int frame_width;
    public int frame_height;
    public int frame_fps;
    
    @Override
    public String toString(){	//this will be used for jcombobox show item
        return new StringBuilder(String.valueOf(frame_width)).append(" x ").append(frame_height).toString();
    }
}
